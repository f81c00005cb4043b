/*
 * Lets one DownloadTask hold many listeners behind a single DownloadListener. Each callback walks
 * the list in order, and a listener that throws stops the ones after it.
 */
package com.elnoren.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each call to the listeners added to it, in the order they were added.
 */
public class DownloadListenerProxy implements DownloadListener {

	/**
	 * CopyOnWriteArrayList iterates a snapshot, so a listener that adds or removes listeners
	 * during a call causes no ConcurrentModificationException, and the change counts from the next
	 * call. Adding the same listener twice makes it called twice, and remove drops one occurrence.
	 */
	private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();

	public void add(DownloadListener listener) {
		mListeners.add(listener);
	}

	public void remove(DownloadListener listener) {
		mListeners.remove(listener);
	}

	public void clear() {
		mListeners.clear();
	}

	@Override
	public void onStart(String id) {
		for (DownloadListener listener : mListeners) {
			listener.onStart(id);
		}
	}

	@Override
	public void onProgress(String id, long loaded, long total, long speed) {
		for (DownloadListener listener : mListeners) {
			listener.onProgress(id, loaded, total, speed);
		}
	}

	@Override
	public void onCompleted(String id) {
		for (DownloadListener listener : mListeners) {
			listener.onCompleted(id);
		}
	}

	@Override
	public void onError(String id, Throwable error) {
		for (DownloadListener listener : mListeners) {
			listener.onError(id, error);
		}
	}

	@Override
	public void onCancel(String id) {
		for (DownloadListener listener : mListeners) {
			listener.onCancel(id);
		}
	}

	@Override
	public void onPending(String id) {
		for (DownloadListener listener : mListeners) {
			listener.onPending(id);
		}
	}
}
