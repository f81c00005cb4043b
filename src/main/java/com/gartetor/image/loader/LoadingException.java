/*
 * Checked exception that carries a loader failure's reason and underlying cause to an
 * OnLoadingListener.
 */
package com.gartetor.image.loader;

/**
 * Why an image could not be loaded.
 */
public class LoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
