/*
 * Puts a book's cover as Cover.jpg inside the folder Util.getBookDirectory gives for its ssid.
 */
package com.elnoren.util;

import java.io.File;

/**
 * The cover kept in a book's folder.
 */
public class UtilBookFileCover {

	public static File getCoverFile(String ssid) {
		return new File(Util.getBookDirectory(ssid), "Cover.jpg");
	}
}
