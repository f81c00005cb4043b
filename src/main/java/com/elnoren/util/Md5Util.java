/*
 * Hashes a url's UTF-8 bytes with MD5 and reads the first four digest bytes big-endian as an int,
 * which can be negative.
 */
package com.elnoren.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Numbers made from MD5 digests.
 */
public class Md5Util {

	/** The first four bytes of the MD5 of the url, as an int. */
	public static int buildSsidByUrl(String url) {
		try {
			return ByteBuffer.wrap(
					MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
					.getInt();
		} catch (Exception e) {
			// A null url also ends here, since its NullPointerException is an Exception.
			throw new IllegalStateException(e);
		}
	}
}
