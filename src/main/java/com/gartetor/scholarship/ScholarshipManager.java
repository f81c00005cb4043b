/*
 * Lazily created singleton that owns one SQLite helper for favourites and one preferences file for
 * the email. add2Favorite stores a favourite, replacing any row with the same newsId;
 * deleteFromFavorite removes it by newsId; isInFavorite checks for it. completeEmail asks the
 * server through JsonParser and writes the email only after a success code. Database and
 * preference calls run on the calling thread.
 */
package com.gartetor.scholarship;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.gartetor.BaseRoboApplication;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;

/**
 * The scholarship resources' favourites (a table keyed by the resource's id) and the email that
 * document transfers are delivered to.
 */
public class ScholarshipManager {

	private static final String T_FAVORITE = "favorites";
	private static final String NEWS_ID = "newsId";
	private static final String KEY_EMAIL = "email";

	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from
	 * building two helpers.
	 */
	private static ScholarshipManager instance;

	private final SQLiteOpenHelper dbHelper;
	private final SharedPreferences preferences;

	private ScholarshipManager(Context context) {
		// Version 1 of the scholarship.sqlite file. onCreate runs only when the file does not
		// exist yet; the file is opened lazily by the first getReadableDatabase or
		// getWritableDatabase call.
		dbHelper = new SQLiteOpenHelper(context, "scholarship.sqlite", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// newsId is the text primary key. This is what lets replace() in add2Favorite
				// overwrite an existing favourite instead of failing.
				db.execSQL("CREATE TABLE " + T_FAVORITE + "(" + NEWS_ID + " text primary key,"
						+ "title text,cover text,abstracts text,author text,detailUrl text,"
						+ "pubData text,resourceType integer,insertTime integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// A private preferences file named "scholarship", separate from the database.
		preferences = context.getSharedPreferences("scholarship", Context.MODE_PRIVATE);
	}

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager(BaseRoboApplication.getContext());
		}
		return instance;
	}

	public boolean isInFavorite(String id) {
		Cursor cursor = dbHelper.getReadableDatabase().query(T_FAVORITE, null, NEWS_ID + "=?",
				new String[] { id }, null, null, null);
		try {
			// moveToFirst is true exactly when at least one row has this id. The finally block
			// closes the cursor even if the check throws.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void add2Favorite(RssFavoriteInfo info) {
		ContentValues values = new ContentValues();
		values.put(NEWS_ID, info.getNewsId());
		values.put("title", info.getTitle());
		values.put("cover", info.getCover());
		values.put("abstracts", info.getAbstracts());
		values.put("author", info.getAuthor());
		values.put("detailUrl", info.getDetailUrl());
		values.put("pubData", info.getPubData());
		values.put("resourceType", info.getResourceType());
		values.put("insertTime", info.getInsertTime());
		// replace() inserts or, on a primary-key clash, deletes the old row and inserts this one.
		// Saving the same newsId twice therefore leaves one row holding the latest values.
		dbHelper.getWritableDatabase().replace(T_FAVORITE, null, values);
	}

	public void deleteFromFavorite(RssFavoriteInfo info) {
		// Deletes by newsId only; the other fields of info are ignored. An id that is not stored
		// deletes nothing.
		dbHelper.getWritableDatabase().delete(T_FAVORITE, NEWS_ID + "=?",
				new String[] { info.getNewsId() });
	}

	/** The email the last registration stored, or null. */
	public String getEmail() {
		return preferences.getString(KEY_EMAIL, null);
	}

	/**
	 * Registers the email as the delivery address of this session's transfers; stored when the
	 * server accepts it (code 1).
	 */
	public DocumentTransferInfo completeEmail(String email) {
		DocumentTransferInfo info = JsonParser.documentTransfer(ScholarshipWebInterfaces.EMAIL_REGISTER_URL
				+ Uri.encode(email));
		// Any other code, including the -1 that documentTransfer returns without an answer, leaves
		// the stored email unchanged. The result is returned either way so the caller can show
		// msg.
		if (info.getCode() == 1) {
			preferences.edit().putString(KEY_EMAIL, email).commit();
		}
		return info;
	}
}
