/*
 * Area table access through one shared instance, building AreaInfo rows from id and name only, and
 * looking areas up by id or listing them all.
 */
package com.gartetor.school.dao;

import android.content.Context;

import com.gartetor.school.document.AreaInfo;

import java.util.List;

public class SqliteAreaDao extends SqliteNamedInfoDao<AreaInfo> {

	private static SqliteAreaDao mInstance;

	private SqliteAreaDao(Context context) {
		super(context, SchoolDbHelper.T_AREAS);
	}

	public static synchronized SqliteAreaDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteAreaDao(context);
		}
		return mInstance;
	}

	@Override
	protected AreaInfo newInfo() {
		return new AreaInfo();
	}

	/** The area with this id, or null. */
	public AreaInfo get(int id) {
		// If several rows carry this id, the first row the query yields is returned.
		List<AreaInfo> areas = query(SchoolDbHelper.ID + " = ?",
				new String[] { String.valueOf(id) }, null);
		return areas.isEmpty() ? null : areas.get(0);
	}

	public List<AreaInfo> getAll() {
		// No ordering is given, so rows come in whatever order SQLite returns them.
		return query(null, null, null);
	}
}
