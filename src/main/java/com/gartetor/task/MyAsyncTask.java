package com.gartetor.task;

import android.os.AsyncTask;

/**
 * The background task base of the application.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
