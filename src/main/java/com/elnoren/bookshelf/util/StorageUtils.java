/*
 * Two places to look for storage: the external storage directory, and the first entry of the
 * SECONDARY_STORAGE environment variable.
 */
package com.elnoren.bookshelf.util;

import android.os.Environment;

import java.io.File;

/**
 * The storages a book folder may be on.
 */
public class StorageUtils {

	public static File getExternalStorage() {
		return Environment.getExternalStorageDirectory();
	}

	/** The first secondary storage the system names (SECONDARY_STORAGE), or null. */
	public static File getSecondaryStorage() {
		String paths = System.getenv("SECONDARY_STORAGE");
		// The variable holds a colon-separated list, so "/a:/b" gives /a; when it is unset the
		// result is null.
		return paths == null ? null : new File(paths.split(":")[0]);
	}
}
