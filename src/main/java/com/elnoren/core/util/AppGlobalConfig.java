/*
 * Two static strings shared across the process, null until some code assigns them.
 */
package com.elnoren.core.util;

public class AppGlobalConfig {

	public static String STARTACTIVITY;
	public static String STOPACTIVITY;
}
