/*
 * Static version fields, zero or null until some code assigns them.
 */
package com.elnoren.document;

/**
 * The installed and the server's version of the application.
 */
public class Global {

	public static int localVersion;
	public static String localVerName;
	public static int serverVersion;
}
