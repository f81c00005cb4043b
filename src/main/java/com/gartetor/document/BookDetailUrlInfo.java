/*
 * Plain holder filled by JsonParser.getJourForeignDetailUrl from the detail answer's readurl and
 * firsturl keys. Either address is an empty string when the answer lacks that key.
 */
package com.gartetor.document;

/**
 * The addresses a detail answer gives: where to read the document and where to ask for its first
 * delivery (document transfer).
 */
public class BookDetailUrlInfo {

	private String readurl;
	private String firsturl;

	public String getReadurl() {
		return readurl;
	}

	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}
}
