/*
 * Set the callback and the listener before execute. doInBackground runs the callback off the main
 * thread, and onPostExecute then hands the listener a null result. onPreExecute and
 * onUpdateProgress are never forwarded.
 */
package com.gartetor.task;

/**
 * Runs its callback on a background thread, then tells its listener on the main thread.
 */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Void> {

	public interface RunCallBack {
		void run();
	}

	private RunCallBack runCallBack;
	private AsyncTaskListener listener;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A callback must be set beforehand; without one, this line throws on the worker thread.
		runCallBack.run();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread only if the task was not cancelled, and needs a listener to be
		// set.
		listener.onPostExecute(result);
	}
}
