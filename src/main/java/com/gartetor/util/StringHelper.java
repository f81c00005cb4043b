package com.gartetor.util;

import android.webkit.URLUtil;

/**
 * Checks on texts.
 */
public class StringHelper {

	/** An http or https address. */
	public static boolean isValidateUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}
}
