/*
 * Pairs finish with overridePendingTransition, which takes effect when called right after finish
 * and replaces the default exit animation.
 */
package com.gartetor.util;

import android.app.Activity;

import com.gartetor.R;

/**
 * Screen changes with the application's animations.
 */
public class AnimationHelper {

	/** Closes the screen, sliding it out to the right over the one below. */
	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
