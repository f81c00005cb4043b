/*
 * Static string helpers that keep no state.
 */
package com.elnoren.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/** True for null, for "" and for a text of blanks only. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The parts of text between the separators, empty parts included. */
	public static String[] split(String text, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int at;
		// The separator is literal text rather than a regex as in String.split, and trailing empty
		// parts stay: split("a,,b,", ",") gives a, an empty part, b and another empty part.
		while ((at = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, at));
			start = at + separator.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
