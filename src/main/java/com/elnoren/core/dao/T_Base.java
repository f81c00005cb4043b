/*
 * getColumns and getTypes run in parallel: DbHelper pairs them by index, so both must match in
 * length and order.
 */
package com.elnoren.core.dao;

import android.provider.BaseColumns;

/**
 * A table: its name, its columns and the SQL type of each column.
 */
public abstract class T_Base implements BaseColumns {

	public abstract String getTableName();

	public abstract String[] getColumns();

	public abstract String[] getTypes();
}
