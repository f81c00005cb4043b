/*
 * Adds to AsyncTask only a check of whether the task has reached its finished status.
 */
package com.gartetor.task;

import android.os.AsyncTask;

/**
 * The background task base of the application.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/** Done: ended or cancelled. */
	public boolean isFinished() {
		// Status changes to FINISHED after onPostExecute or onCancelled has run.
		return getStatus() == Status.FINISHED;
	}
}
