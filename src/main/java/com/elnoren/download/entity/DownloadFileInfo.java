/*
 * Plain holder with no checks. SqliteDownloadingDao fills it from a row and reads it back in
 * insertOrUpdate.
 */
package com.elnoren.download.entity;

/**
 * A row of the downloading table: the task id and the url it fetches.
 */
public class DownloadFileInfo {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
