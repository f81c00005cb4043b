/*
 * Thin wrappers over android.util.Log so that all logging goes through one class.
 */
package com.gartetor.util;

import android.util.Log;

/**
 * Logging of the application.
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** Reports, with the stack, that a branch meant never to run has run. */
	public static void assertShouldNotBeExed() {
		// The Throwable is never thrown; it is passed only so that Log prints the calling stack.
		Log.e("L", "should not be executed", new Throwable());
	}
}
