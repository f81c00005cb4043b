/*
 * Plain holder. UpLoadTask's constructor uses upid as the task id, filePath as the file and url as
 * the target, and checks none of them.
 */
package com.elnoren.upload.entity;

/**
 * One upload: its id, the file to send and the url that takes it.
 */
public class UploadFileInfo {

	private String upid;
	private String filePath;
	private String url;

	public String getUpid() {
		return upid;
	}

	public void setUpid(String upid) {
		this.upid = upid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
