/*
 * SQLiteOpenHelper calls onCreate only when the database does not exist yet. It then makes each of
 * the four DbDescription tables from that table's column and type arrays, with one CREATE TABLE
 * statement per table.
 */
package com.elnoren.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.T_Base;

/**
 * Opens DbDescription's database, creating its tables from their columns and types.
 */
public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		super(context, DbDescription.DBName, null, DbDescription.CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		T_Base[] tables = { new DbDescription.T_Books(),
				new DbDescription.T_Shelf(), new DbDescription.T_Classifys(),
				new DbDescription.T_Recent() };
		for (T_Base table : tables) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ")
					.append(table.getTableName()).append(" (");
			for (int i = 0; i < table.getColumns().length; i++) {
				// Joins each name and type with nothing between them and separates the pairs with
				// ", ". For columns {a, b} and types {" TEXT", " INTEGER"} this runs CREATE TABLE
				// x (a TEXT, b INTEGER).
				sql.append(i == 0 ? "" : ", ").append(table.getColumns()[i])
						.append(table.getTypes()[i]);
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
