/*
 * Runs one HTTP transfer per execute(). A Worker AsyncTask calls onStart, runs transfer() off the
 * main thread and turns its outcome into onCompleted or onError. transfer() chains send(), which
 * applies the proxy and headers and rejects any status but 200, with copy(), which streams the
 * body and reports progress back through the Worker. The worker thread records the live request in
 * mRequest so that onCancelled() on another thread can abort it. copy() reads mWorker, so it works
 * only inside a run started by execute(). UpLoadTask swaps transfer() and keeps send() and copy().
 */
package com.elnoren.download;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.download.error.FileAlreadyExistException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches url into the file path on a pooled background thread, so several tasks run at once.
 * The listeners are called on the main thread: onStart from execute(), then onProgress and
 * onCompleted or onError; nothing after onCancelled(). A file that is not finished is deleted.
 * Requests go through the JVM's proxy setting (http.proxyHost/http.proxyPort).
 */
public class DownloadTask {

	private final String mId;
	protected final URL mUrl;
	protected final File mFile;
	private HttpClient mClient;
	private Header[] mHeader;
	private final DownloadListenerProxy mListeners = new DownloadListenerProxy();
	private Worker mWorker;
	/**
	 * Written by the worker thread in send() and read by onCancelled() on the caller's thread;
	 * volatile makes the newest request visible there.
	 */
	private volatile HttpRequestBase mRequest;

	public DownloadTask(Context context, String id, String url, String path)
			throws MalformedURLException {
		mId = id;
		mUrl = new URL(url);
		mFile = new File(path);
	}

	public void setClient(HttpClient client) {
		mClient = client;
	}

	public void setHeader(Header[] header) {
		mHeader = header;
	}

	public String getId() {
		return mId;
	}

	/** One listener that reaches all the added ones. */
	public DownloadListener getListeners() {
		return mListeners;
	}

	public void addListener(DownloadListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		mListeners.remove(listener);
	}

	public void removeAllListeners() {
		mListeners.clear();
	}

	public void execute() {
		mWorker = new Worker();
		mWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Stops the transfer; its listeners hear nothing more from it. */
	public void onCancelled() {
		if (mWorker != null) {
			// cancel(false) does not interrupt the thread. copy() notices isCancelled() after its
			// next read, and abort() below frees a read or connect that is blocked on the network.
			mWorker.cancel(false);
			HttpRequestBase request = mRequest;
			if (request != null) {
				request.abort();
			}
		}
	}

	/** Moves the bytes on the worker thread; returns normally only when all are through. */
	protected void transfer(HttpClient client) throws Exception {
		if (mFile.exists()) {
			throw new FileAlreadyExistException(mFile.getPath());
		}
		HttpEntity entity = send(client, new HttpGet(mUrl.toString()))
				.getEntity();
		mFile.getParentFile().mkdirs();
		// The output file exists from the next line on, so any failure after it, including the
		// InterruptedIOException from a cancel, removes the partial file. A failure in send()
		// leaves no file at all.
		boolean done = false;
		OutputStream out = new FileOutputStream(mFile);
		try {
			copy(entity.getContent(), out, entity.getContentLength());
			done = true;
		} finally {
			out.close();
			if (!done) {
				mFile.delete();
			}
		}
	}

	/** Sends the request with the headers through the proxy; any answer but 200 throws. */
	protected HttpResponse send(HttpClient client, HttpRequestBase request)
			throws IOException {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			ConnRouteParams.setDefaultProxy(request.getParams(), new HttpHost(
					proxyHost, Integer.getInteger("http.proxyPort", 80)));
		}
		if (mHeader != null) {
			request.setHeaders(mHeader);
		}
		// Stored before execute() so that a cancel can abort a request that is still connecting.
		mRequest = request;
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			// The body of a refused answer is read to its end first, which frees the connection
			// for the client's next request.
			EntityUtils.consume(response.getEntity());
			throw new HttpResponseException(status, response.getStatusLine()
					.getReasonPhrase());
		}
		return response;
	}

	/** Copies in to out, reporting the bytes so far and the speed in bytes a second. */
	protected void copy(InputStream in, OutputStream out, long total)
			throws IOException {
		long start = System.currentTimeMillis();
		long loaded = 0;
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				// Checked after each read and before writing, so the block just read is dropped
				// when the task is cancelled.
				if (mWorker.isCancelled()) {
					throw new InterruptedIOException(mId);
				}
				out.write(buffer, 0, n);
				loaded += n;
				// At least 1 ms, so a first read in the same millisecond does not divide by zero.
				// For example, 16384 bytes after 200 ms give 16384 * 1000 / 200 = 81920 bytes a
				// second.
				long elapsed = Math.max(1, System.currentTimeMillis() - start);
				mWorker.progress(loaded, total, loaded * 1000 / elapsed);
			}
		} finally {
			in.close();
		}
	}

	private class Worker extends AsyncTask<Void, Long, Throwable> {

		@Override
		protected void onPreExecute() {
			mListeners.onStart(mId);
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			try {
				transfer(mClient != null ? mClient : new DefaultHttpClient());
				return null;
			} catch (Throwable e) {
				return e;
			}
		}

		void progress(long loaded, long total, long speed) {
			// publishProgress is protected in AsyncTask, so copy() in the outer class reaches it
			// through this method.
			publishProgress(loaded, total, speed);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			mListeners.onProgress(mId, values[0], values[1], values[2]);
		}

		@Override
		protected void onPostExecute(Throwable error) {
			if (error == null) {
				mListeners.onCompleted(mId);
			} else {
				mListeners.onError(mId, error);
			}
		}
	}
}
