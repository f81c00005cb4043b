/*
 * Static helpers over one private preferences file. Each save commits before returning, and each
 * getter returns -1 or null when nothing was saved.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen school and area, the user name and the school list's version, kept in the
 * preferences.
 */
public class SaveLoginInfo {

	private static final String PREFS = "login_info";
	private static final String SCHOOL_ID = "schoolId";
	private static final String AREA_ID = "areaId";
	private static final String USERNAME = "username";
	private static final String VERSION_CODE = "versionCode";

	private static SharedPreferences prefs(Context context) {
		// The file is looked up by name on every call, so all helpers share the same stored
		// values.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveSchoolId(Context context, int schoolId) {
		// commit writes synchronously and returns a success flag, which every save here ignores.
		prefs(context).edit().putInt(SCHOOL_ID, schoolId).commit();
	}

	public static int getSchoolId(Context context) {
		return prefs(context).getInt(SCHOOL_ID, -1);
	}

	public static void saveAreaId(Context context, int areaId) {
		prefs(context).edit().putInt(AREA_ID, areaId).commit();
	}

	public static int getAreaId(Context context) {
		return prefs(context).getInt(AREA_ID, -1);
	}

	/**
	 * Read only; this class never writes the user name.
	 */
	public static String getUsername(Context context) {
		return prefs(context).getString(USERNAME, null);
	}

	public static void saveVersionCode(Context context, String versionCode) {
		// The version is stored as a String, not an int.
		prefs(context).edit().putString(VERSION_CODE, versionCode).commit();
	}
}
