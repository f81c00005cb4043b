/*
 * Each public event method forwards to log, which writes one info line through L.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * The statistics of the library products: each event is logged under this class's name with the
 * screen that reports it.
 */
public class StatWrapper {

	private static final String TAG = StatWrapper.class.getSimpleName();

	private static void log(Context context, String event, String params) {
		// Gives e.g. "onDownloadBook ReaderActivity id=3", or no trailing part when params is
		// null.
		L.i(TAG, event + " " + context.getClass().getSimpleName()
				+ (params == null ? "" : " " + params));
	}

	public static void onPause(Context context) {
		log(context, "onPause", null);
	}

	public static void onResume(Context context) {
		log(context, "onResume", null);
	}

	public static void onDownloadBook(Context context, String params) {
		log(context, "onDownloadBook", params);
	}

	public static void onOpenBookShelf(Context context) {
		log(context, "onOpenBookShelf", null);
	}

	public static void onBsReadBook(Context context, String params) {
		log(context, "onBsReadBook", params);
	}

	public static void onSelectUnit(Context context) {
		log(context, "onSelectUnit", null);
	}

	public static void onReadJournalOnLine(Context context, String params) {
		log(context, "onReadJournalOnLine", params);
	}
}
