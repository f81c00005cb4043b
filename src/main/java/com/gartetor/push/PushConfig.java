/*
 * One static setting that stays null until assigned.
 */
package com.gartetor.push;

public class PushConfig {

	/** The activity that a push message opens. */
	public static String APP_MAIN_ACTIVITY;
}
