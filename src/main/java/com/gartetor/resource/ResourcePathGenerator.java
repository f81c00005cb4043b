/*
 * Builds file paths under ConstantModule.homeFolder/icon. It only names files; it never creates
 * the folder or the files.
 */
package com.gartetor.resource;

import com.elnoren.util.ConstantModule;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where downloaded resources are kept under the home folder.
 */
public class ResourcePathGenerator {

	/** The folder of the pictures and icons cached from the net. */
	public static File getLocalImageFolder() {
		return new File(ConstantModule.homeFolder, "icon");
	}

	/** The cached copy of the picture at url, named by the MD5 of the url. */
	public static String getLocalImagePathByUrlMd5(String url) {
		// Hashing the url means the same url always maps to the same file name, whatever
		// characters the url contains.
		return new File(getLocalImageFolder(), md5(url)).getAbsolutePath();
	}

	/** The cached cover of an OPDS book, named by the number made from its url. */
	public static String getLocalOpdsCoverPath(String ssid) {
		// ssid goes into the name unchanged, so the caller decides its form.
		return new File(getLocalImageFolder(), "opds_" + ssid + ".png").getAbsolutePath();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x pads the positive BigInteger to 32 hex digits. A digest that starts with zero
			// bytes therefore keeps its full length.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Every Java platform must provide both MD5 and UTF-8, so this only turns the checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
