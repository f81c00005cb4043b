/*
 * Empty bodies for all three callbacks, so a subclass overrides only the calls it uses.
 */
package com.gartetor.task;

/**
 * A task listener that does nothing; subclasses take the calls they need.
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object result) {
	}

	@Override
	public void onUpdateProgress(Object data) {
	}
}
