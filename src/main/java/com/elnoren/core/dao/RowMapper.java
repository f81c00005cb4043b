/*
 * Reads only the cursor's current row; moving the cursor is the caller's job.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * Makes an object of the cursor's current row.
 */
public interface RowMapper<T> {

	T mapRow(Cursor cursor);
}
