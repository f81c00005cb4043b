/*
 * File helper that writes a bitmap to disk, creating missing folders first and only logging an I/O
 * failure.
 */
package com.gartetor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	/** Writes the bitmap as a PNG file at path, making its folder; a failure is only logged. */
	public static void savePNG(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so Bitmap.compress ignores the quality value 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// Closed in finally so the file handle is released even if compress throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
