/*
 * Callbacks for a transfer task's life, each naming the task by id, so one listener can follow
 * several tasks at once.
 */
package com.elnoren.download;

/**
 * What a download or upload task tells about its progress, by task id.
 */
public interface DownloadListener {

	void onStart(String id);

	void onProgress(String id, long loaded, long total, long speed);

	void onCompleted(String id);

	void onError(String id, Throwable error);

	void onCancel(String id);

	void onPending(String id);
}
