/*
 * A null-safe emptiness check in which whitespace counts as content.
 */
package com.gartetor.util;

public class StringUtil {

	/** True for null and for a text of length 0. */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
