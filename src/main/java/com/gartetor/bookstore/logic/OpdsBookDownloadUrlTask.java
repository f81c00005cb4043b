/*
 * Opens params[0] with the user agent set, lets HttpURLConnection follow redirects, and hands the
 * address finally reached, or null, to the listener's onPostExecute.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows an OPDS book path to the address of the book's file. The result is that address, or
 * null when the path leads to no file.
 */
public class OpdsBookDownloadUrlTask extends MyAsyncTask<String, Void, String> {

	private final String userAgent;
	private final AsyncTaskListener listener;

	public OpdsBookDownloadUrlTask(String userAgent, AsyncTaskListener listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					params[0]).openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			try {
				// getResponseCode() sends the request and follows redirects within one protocol
				// first, so the 200 and the URL below belong to the last hop. A redirect that is
				// not followed gives null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return connection.getURL().toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onPostExecute(result);
	}
}
