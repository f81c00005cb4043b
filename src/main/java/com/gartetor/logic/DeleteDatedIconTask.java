/*
 * Each execute() walks the top level of the image folder on a background thread and returns how
 * many files it removed.
 */
package com.gartetor.logic;

import android.os.AsyncTask;

import com.gartetor.resource.ResourcePathGenerator;

import java.io.File;

/**
 * Deletes the cached pictures and icons that were not written for MAX_AGE, so the cache does not
 * keep growing; a picture still in use is fetched and cached again.
 */
public class DeleteDatedIconTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The L suffix keeps the
	 * product in long arithmetic.
	 */
	public static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

	@Override
	protected Integer doInBackground(Void... params) {
		int deleted = 0;
		File[] files = ResourcePathGenerator.getLocalImageFolder().listFiles();
		// listFiles gives null when the folder is missing or unreadable; the task then deletes
		// nothing and returns 0.
		if (files != null) {
			long oldest = System.currentTimeMillis() - MAX_AGE;
			for (File file : files) {
				// Folders are skipped, and a file is counted only when delete() reports success.
				if (file.isFile() && file.lastModified() < oldest && file.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
