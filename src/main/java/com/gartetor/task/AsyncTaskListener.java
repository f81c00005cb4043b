/*
 * Callbacks that a task gives its listener; result and data are untyped, so each listener must
 * know what its task passes.
 */
package com.gartetor.task;

/**
 * Told by a background task when it starts, when it has something to show and when it ends.
 */
public interface AsyncTaskListener {

	void onPreExecute();

	void onPostExecute(Object result);

	void onUpdateProgress(Object data);
}
