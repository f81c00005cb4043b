/*
 * One shared instance with no fields. Every call reads the context's private "bookshelf"
 * preferences afresh, so a missing user name gives null and a missing school id gives 0.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shelf's signed-in user: the user name and school id kept in the "bookshelf" preferences.
 */
public class BookShelfManager {

	private static final BookShelfManager instance = new BookShelfManager();

	public static BookShelfManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bookshelf", Context.MODE_PRIVATE);
	}

	public String getUserName(Context context) {
		return prefs(context).getString("userName", null);
	}

	public int getSchoolId(Context context) {
		return prefs(context).getInt("schoolId", 0);
	}
}
