/*
 * Its message is the existing path. DownloadTask.transfer throws it before any request is sent,
 * and BookDownloadProvider treats it as completion.
 */
package com.elnoren.download.error;

/**
 * The target file of a download is already there; the download leaves it as it is.
 */
public class FileAlreadyExistException extends Exception {

	public FileAlreadyExistException(String path) {
		super(path);
	}
}
