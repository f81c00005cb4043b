/*
 * Two scaling helpers over Bitmap.createScaledBitmap with filtering on; one keeps the aspect ratio
 * from a target height, the other takes both sizes.
 */
package com.gartetor.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps.
 */
public class BitmapUtil {

	/** The bitmap scaled to this height with its width in proportion, or null for no bitmap. */
	public static Bitmap scaleBitmapH(Bitmap bitmap, int height) {
		// A zero height would divide by zero in the next line.
		if (bitmap == null || bitmap.getHeight() == 0) {
			return null;
		}
		// Integer math rounds down: 300x200 to height 100 gives 300*100/200 = 150; 1x1000 to
		// height 100 gives 0, raised to 1 because width must be positive.
		int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap scaled to width x height, or null for no bitmap. */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
