/*
 * Adds a school's pinyin, area id and city id to the shared id and name columns through the
 * base-class hooks, and offers listings of all schools or of those in one city or area.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gartetor.school.document.SchoolInfo;

import java.util.List;

/**
 * The schools table; every list is ordered by pinyin.
 */
public class SqliteSchoolsDao extends SqliteNamedInfoDao<SchoolInfo> {

	/**
	 * Lazily created under the class lock; all callers share it and the helper behind it.
	 */
	private static SqliteSchoolsDao mInstance;

	private SqliteSchoolsDao(Context context) {
		super(context, SchoolDbHelper.T_SCHOOLS);
	}

	public static synchronized SqliteSchoolsDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteSchoolsDao(context);
		}
		return mInstance;
	}

	@Override
	protected SchoolInfo newInfo() {
		return new SchoolInfo();
	}

	@Override
	protected void putValues(SchoolInfo info, ContentValues values) {
		// simPin has no column, so it is never written, and schools read back from here have it
		// null.
		values.put(SchoolDbHelper.PINYIN, info.getPinyin());
		values.put(SchoolDbHelper.AREA_ID, info.getAreaId());
		values.put(SchoolDbHelper.CITY_ID, info.getCityId());
	}

	@Override
	protected void readValues(SchoolInfo info, Cursor cursor) {
		// Each column is looked up by name, so this works whatever the column order in the table.
		info.setPinyin(cursor.getString(cursor.getColumnIndex(SchoolDbHelper.PINYIN)));
		info.setAreaId(cursor.getInt(cursor.getColumnIndex(SchoolDbHelper.AREA_ID)));
		info.setCityId(cursor.getInt(cursor.getColumnIndex(SchoolDbHelper.CITY_ID)));
	}

	public List<SchoolInfo> getAll() {
		// Sorts by the stored pinyin text, e.g. "beijing" before "nanjing".
		return query(null, null, SchoolDbHelper.PINYIN);
	}

	public List<SchoolInfo> getByCityId(int cityId) {
		// The id is bound as a text argument rather than written into the SQL string.
		return query(SchoolDbHelper.CITY_ID + " = ?", new String[] { String.valueOf(cityId) },
				SchoolDbHelper.PINYIN);
	}

	public List<SchoolInfo> getByAreaId(int areaId) {
		// A school whose stored areaId is 0, as parsed when the portal gave none, matches only
		// getByAreaId(0).
		return query(SchoolDbHelper.AREA_ID + " = ?", new String[] { String.valueOf(areaId) },
				SchoolDbHelper.PINYIN);
	}
}
