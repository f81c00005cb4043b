/*
 * Gives every DownloadListener call an empty body, so an anonymous subclass, like the one in
 * BookDownloadProvider, overrides only onCompleted and onError and ignores the rest.
 */
package com.elnoren.download;

/**
 * A listener that does nothing; subclasses take the calls they need.
 */
public class DownloadListenerImpl implements DownloadListener {

	@Override
	public void onStart(String id) {
	}

	@Override
	public void onProgress(String id, long loaded, long total, long speed) {
	}

	@Override
	public void onCompleted(String id) {
	}

	@Override
	public void onError(String id, Throwable error) {
	}

	@Override
	public void onCancel(String id) {
	}

	@Override
	public void onPending(String id) {
	}
}
