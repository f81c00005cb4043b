/*
 * City table access through one shared instance, filling CityInfo from the id and name columns
 * only, with just the base insert and deleteAll.
 */
package com.gartetor.school.dao;

import android.content.Context;

import com.gartetor.school.document.CityInfo;

public class SqliteCitysDao extends SqliteNamedInfoDao<CityInfo> {

	private static SqliteCitysDao mInstance;

	private SqliteCitysDao(Context context) {
		super(context, SchoolDbHelper.T_CITYS);
	}

	public static synchronized SqliteCitysDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteCitysDao(context);
		}
		return mInstance;
	}

	@Override
	protected CityInfo newInfo() {
		return new CityInfo();
	}
}
