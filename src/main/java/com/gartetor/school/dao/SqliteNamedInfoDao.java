/*
 * Generic table access over SchoolDbHelper. A subclass names the table, supplies newInfo to create
 * an empty entry, and may override putValues and readValues for extra columns. insert writes id
 * and name and then the subclass's columns; query reads each row back in the same way. Both hooks
 * must therefore cover the same columns.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gartetor.document.NamedInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table of entries with an id and a name.
 */
public abstract class SqliteNamedInfoDao<T extends NamedInfo> {

	private final SchoolDbHelper mDbHelper;
	private final String tableName;

	protected SqliteNamedInfoDao(Context context, String tableName) {
		mDbHelper = SchoolDbHelper.getInstance(context);
		this.tableName = tableName;
	}

	/**
	 * Called once per row in query to get an empty object that the row then fills.
	 */
	protected abstract T newInfo();

	/** Adds the columns beyond id and name. */
	protected void putValues(T info, ContentValues values) {
	}

	/** Reads the columns beyond id and name. */
	protected void readValues(T info, Cursor cursor) {
	}

	public synchronized boolean insert(T info) {
		ContentValues values = new ContentValues();
		values.put(SchoolDbHelper.ID, info.getId());
		values.put(SchoolDbHelper.NAME, info.getName());
		putValues(info, values);
		// SQLiteDatabase.insert returns -1 on failure, so false means the row was not stored.
		return mDbHelper.getWritableDatabase().insert(tableName, null, values) != -1;
	}

	/**
	 * Empties the table but keeps it, since a null where clause matches every row.
	 */
	public synchronized void deleteAll() {
		mDbHelper.getWritableDatabase().delete(tableName, null, null);
	}

	/**
	 * where uses ? placeholders filled in order from args; a null where returns every row, and a
	 * null orderBy leaves the order to SQLite.
	 */
	protected List<T> query(String where, String[] args, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDbHelper.getReadableDatabase().query(tableName, null, where, args, null,
				null, orderBy);
		// moveToNext starts before the first row, so an empty result gives an empty list, not
		// null.
		while (cursor.moveToNext()) {
			T info = newInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex(SchoolDbHelper.ID)));
			info.setName(cursor.getString(cursor.getColumnIndex(SchoolDbHelper.NAME)));
			// Runs after id and name are set, so a subclass reads only its extra columns.
			readValues(info, cursor);
			list.add(info);
		}
		cursor.close();
		return list;
	}
}
