/*
 * Matches the whole text against Android's EMAIL_ADDRESS pattern; a null text makes matcher throw.
 */
package com.gartetor.util;

import android.util.Patterns;

/**
 * Checks of the texts users type.
 */
public class RegexUtils {

	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
