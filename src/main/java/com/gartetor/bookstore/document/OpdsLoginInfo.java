/*
 * Immutable once built: the constructor sets all three fields and only getters follow.
 * SqliteLibraryLoginInfoDao.getAll makes one per table row.
 */
package com.gartetor.bookstore.document;

/**
 * The stored login of an OPDS library: its main address, user name and password.
 */
public class OpdsLoginInfo {

	private String mainUrl;
	private String username;
	private String password;

	public OpdsLoginInfo(String mainUrl, String username, String password) {
		this.mainUrl = mainUrl;
		this.username = username;
		this.password = password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
