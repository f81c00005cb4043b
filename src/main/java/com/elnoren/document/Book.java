/*
 * A plain data holder whose bookType indexes EXTENSIONS. getBookType maps an extension to its
 * type, getFileName maps the type back to an extension, and toNameValuePairs gives three of the
 * fields as form pairs.
 */
package com.elnoren.document;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A book of the shelf. The type is the index of its file extension in EXTENSIONS.
 */
public class Book {

	/**
	 * The order fixes the numbers: .pdg is 0, .pdf is 1 and so on up to .pdz at 5. Stored bookType
	 * values depend on this order.
	 */
	private static final String[] EXTENSIONS = { ".pdg", ".pdf", ".epub",
			".txt", ".umd", ".pdz" };

	public String ssid;
	public String title;
	public int bookType;
	public String bookProtocol;
	public String pdzUrl;
	public String cover;
	public String subject;
	public String classify;
	public int book_source;
	public int completed;

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/** The type of a file extension such as ".epub" (any case), or -1 when it is none of ours. */
	public static int getBookType(String extension) {
		// getBookType(".EPUB") gives 2, while "epub" without the dot gives -1.
		for (int i = 0; i < EXTENSIONS.length; i++) {
			if (EXTENSIONS[i].equalsIgnoreCase(extension)) {
				return i;
			}
		}
		return -1;
	}

	/** The name of the book's file in its folder: the ssid and the type's extension. */
	public String getFileName() {
		// ssid "123" with bookType 1 gives "123.pdf"; a bookType outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		return ssid + EXTENSIONS[bookType];
	}

	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("ssid", ssid));
		pairs.add(new BasicNameValuePair("title", title));
		pairs.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
		return pairs;
	}
}
