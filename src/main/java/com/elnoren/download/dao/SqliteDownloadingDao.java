/*
 * Keeps one helper for the whole process through getInstance(), built on the application context
 * so that the singleton holds no screen. Rows are keyed by the task id. insertOrUpdate writes
 * through REPLACE, and get reads one row back into a DownloadFileInfo.
 */
package com.elnoren.download.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.download.entity.DownloadFileInfo;

/**
 * Single instance keeping the downloading table (one row per task id) in its own database file.
 */
public class SqliteDownloadingDao {

	private static final String DB_NAME = "downloading.sqlite";
	private static final String TABLE_NAME = "t_downloading";
	private static final String ID = "_id";
	private static final String URL = "url";

	private static SqliteDownloadingDao mInstance;
	private final SQLiteOpenHelper mHelper;

	private SqliteDownloadingDao(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version would leave the existing table
		// as it is.
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID
						+ " TEXT PRIMARY KEY, " + URL + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	public static synchronized SqliteDownloadingDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteDownloadingDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/** The row of the task id, or null when there is none. */
	public DownloadFileInfo get(String id) {
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE_NAME, null,
				ID + " = ?", new String[] { id }, null, null, null);
		try {
			// An unknown id leaves the cursor empty. Since _id is the primary key, there is never
			// more than one row.
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadFileInfo info = new DownloadFileInfo();
			info.setId(cursor.getString(cursor.getColumnIndex(ID)));
			info.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
			return info;
		} finally {
			cursor.close();
		}
	}

	public synchronized void insertOrUpdate(DownloadFileInfo info) {
		ContentValues values = new ContentValues();
		values.put(ID, info.getId());
		values.put(URL, info.getUrl());
		// replace() deletes any row with the same _id and inserts this one, so a second call for
		// an id overwrites its url.
		mHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
	}
}
