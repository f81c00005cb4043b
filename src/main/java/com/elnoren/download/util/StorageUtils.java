/*
 * Reads Environment's external storage state. isSDCardPresent accepts mounted or read-only, while
 * isSdCardWrittenable accepts only MEDIA_MOUNTED, so a read-only card passes the first and fails
 * the second.
 */
package com.elnoren.download.util;

import android.os.Environment;

public class StorageUtils {

	/** The external storage is mounted, writable or not. */
	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
