/*
 * Opens its own helper per instance and only reads. getAll turns every row into an OpdsLoginInfo,
 * and close() releases the helper when the caller is done.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The logins of the OPDS libraries, one row per library address, in their own database.
 */
public class SqliteLibraryLoginInfoDao {

	public static final String DB_NAME = "opds_library.sqlite";
	public static final String TABLE_NAME = "t_library_login";
	public static final String MAIN_URL = "mainUrl";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	private final SQLiteOpenHelper helper;

	public SqliteLibraryLoginInfoDao(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// mainUrl is the primary key, so a library address has at most one stored login.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + MAIN_URL
						+ " TEXT PRIMARY KEY, " + USERNAME + " TEXT, "
						+ PASSWORD + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	public List<OpdsLoginInfo> getAll() {
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		// No selection or order is given, so all rows come back in the order SQLite returns them,
		// and an empty table gives an empty list.
		Cursor c = helper.getReadableDatabase().query(TABLE_NAME, null, null,
				null, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(new OpdsLoginInfo(c.getString(c.getColumnIndex(MAIN_URL)),
						c.getString(c.getColumnIndex(USERNAME)),
						c.getString(c.getColumnIndex(PASSWORD))));
			}
		} finally {
			// Closed in finally so that a failing row read does not leave the cursor open.
			c.close();
		}
		return list;
	}

	public void close() {
		helper.close();
	}
}
