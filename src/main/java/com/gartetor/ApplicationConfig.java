/*
 * Nothing here computes a value. Every boolean starts false and every action string starts null,
 * so code that reads them before they are set sees those defaults.
 */
package com.gartetor;

/**
 * Switches and actions that each product sets in its application class.
 */
public class ApplicationConfig {

	public static String SelectSchoolAction;
	public static String LoginAction;
	public static boolean isUpdateVersion;
	public static boolean isUpdateVersionInGartetor;
	public static boolean isVisibleHomeButton;
	public static boolean isVisibleAbout;
	public static boolean isAreaLibrary;
	public static boolean isShowSchoolsNearBy;
	public static boolean isShowNewsNavigationActivity;
}
