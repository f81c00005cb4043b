/*
 * Builds book paths as homeFolder/ssid/fileName and wraps the path in an intent with
 * ReaderExAction, limited to this app's package.
 */
package com.elnoren.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import java.io.File;

/**
 * Where the shelf's books are kept and how the reader is asked to open one.
 */
public class Util {

	/** The folder of a book under the home folder, named by its ssid. */
	public static File getBookDirectory(String ssid) {
		return new File(ConstantModule.homeFolder, ssid);
	}

	public static Intent getOpenIntent(boolean mustExist, Context context,
			Book book) {
		return getOpenIntent(ConstantModule.homeFolder, mustExist, context, book);
	}

	/**
	 * The reader's intent for the book's file under homeFolder (extra "path"); null when mustExist
	 * and the file is not there.
	 */
	public static Intent getOpenIntent(File homeFolder, boolean mustExist,
			Context context, Book book) {
		File file = new File(new File(homeFolder, book.ssid), book.getFileName());
		// isFile() is false for a missing path and also for a directory. With mustExist false, the
		// intent is built even when no file is there.
		if (mustExist && !file.isFile()) {
			return null;
		}
		Intent intent = new Intent(ConstantModule.ReaderExAction);
		// setPackage restricts the intent to components of this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("path", file.getAbsolutePath());
		return intent;
	}
}
