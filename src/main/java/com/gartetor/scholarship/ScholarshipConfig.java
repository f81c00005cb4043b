/*
 * Static switches that start as false and null until assigned.
 */
package com.gartetor.scholarship;

public class ScholarshipConfig {

	public static boolean isAddResourceToFavorite;
	public static boolean isUseAction4TitledWebviewer;
	public static String titledWebviewerAction;
}
