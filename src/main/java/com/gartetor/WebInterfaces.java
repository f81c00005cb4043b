/*
 * Two static address strings, null until assigned.
 */
package com.gartetor;

/**
 * Portal addresses that the product's application class sets.
 */
public class WebInterfaces {

	public static String URL_SCHOOLCOUNT;
	public static String URL_SCHOOLLIST;
}
