/*
 * Keeps the last toast in a static field so that the next call can cancel it before showing its
 * own.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.gartetor.R;

/**
 * Shows one short toast at a time: a new text replaces the toast still showing.
 */
public class ToastManager {

	/**
	 * Shared by every caller; toasts are expected to be shown from the main thread.
	 */
	private static Toast toast;

	public static void showTextToast(Context context, String text) {
		if (toast != null) {
			// Cancelling first stops toasts from queueing up behind one another.
			toast.cancel();
		}
		// Uses the application context so that the stored toast holds no activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.message_no_network);
	}
}
