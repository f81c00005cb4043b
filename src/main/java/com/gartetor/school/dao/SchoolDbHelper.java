/*
 * Opens the one SQLite file that the named-info DAOs share through a single helper instance, and
 * creates the schools, areas and cities tables on first open. The column-name constants are the
 * ones the DAOs use in inserts, queries and cursor lookups.
 */
package com.gartetor.school.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the portal's schools, areas and cities.
 */
public class SchoolDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "schools.sqlite";
	public static final String T_SCHOOLS = "schools";
	public static final String T_AREAS = "areas";
	public static final String T_CITYS = "citys";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PINYIN = "pinyin";
	public static final String AREA_ID = "areaId";
	public static final String CITY_ID = "cityId";

	/**
	 * Shared by all DAOs so they work on the same open database.
	 */
	private static SchoolDbHelper mInstance;

	private SchoolDbHelper(Context context) {
		// Database version 1 with the default cursor factory; onUpgrade runs only when this number
		// is raised.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized SchoolDbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SchoolDbHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key or unique constraint, so inserting the same id twice stores two rows.
		db.execSQL("CREATE TABLE " + T_SCHOOLS + "(" + ID + " integer," + NAME + " text,"
				+ PINYIN + " text," + AREA_ID + " integer," + CITY_ID + " integer)");
		db.execSQL("CREATE TABLE " + T_AREAS + "(" + ID + " integer," + NAME + " text)");
		db.execSQL("CREATE TABLE " + T_CITYS + "(" + ID + " integer," + NAME + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
