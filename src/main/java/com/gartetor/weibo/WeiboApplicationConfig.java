/*
 * Holds one static field that stays null until some code sets it.
 */
package com.gartetor.weibo;

public class WeiboApplicationConfig {

	/** The address at which shared texts offer the application. */
	public static String APP_DOWNLOAD_URL;
}
