/*
 * Two shorthands for findViewById: one searches a view's own subtree, the other the activity's
 * window, and both give null when nothing matches.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

public class Util {

	/** The view with this id inside the given view, or null. */
	public static View v(View view, int id) {
		return view.findViewById(id);
	}

	/** The view with this id in the activity's window, or null. */
	public static View v(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
