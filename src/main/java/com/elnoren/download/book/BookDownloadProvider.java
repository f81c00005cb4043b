/*
 * Wraps one DownloadManager per bridged screen. addTask stores the book through the shelf DAO,
 * builds the request headers and queues the file. Next to the caller's listener it adds its own,
 * which marks the shelf entry completed. bridge() must come before addTask, while downloadCover
 * and the listener methods need no bridged manager.
 */
package com.elnoren.download.book;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A screen's way to the book downloads: puts books on the shelf and their files into the
 * DownloadManager queue, and marks a book completed on the shelf when its file is there.
 */
public class BookDownloadProvider {

	private DownloadManager manager;

	public void bridge(Activity activity) {
		manager = new DownloadManager(activity);
	}

	public boolean isReady() {
		return manager != null;
	}

	public void destroy() {
		// After this, addTask has no manager again until the next bridge().
		manager = null;
	}

	/**
	 * Puts the book on the shelf and queues its file (book.pdzUrl) into its folder, sent with the
	 * user agent and, when a user is given, the user's login.
	 */
	public void addTask(Book book, final IShelfDao shelfDao,
			DownloadListener listener, String userAgent, String user,
			String password) {
		shelfDao.insertOrUpdate(book);
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", userAgent));
		if (user != null) {
			// NO_WRAP keeps the Base64 text on one line, as a header value needs. For example,
			// user u and password p give u:p and the header Basic dTpw.
			headers.add(new BasicHeader("Authorization", "Basic "
					+ Base64.encodeToString((user + ":" + password).getBytes(),
							Base64.NO_WRAP)));
		}
		File file = new File(Util.getBookDirectory(book.ssid), book.getFileName());
		manager.addTask(book.ssid, book.pdzUrl, file.getAbsolutePath(), null,
				headers.toArray(new Header[headers.size()]),
				new DownloadListenerImpl() {
					@Override
					public void onCompleted(String id) {
						shelfDao.setCompleted(id);
					}

					@Override
					public void onError(String id, Throwable error) {
						// A file already on disk counts as a finished download, so the shelf entry
						// is still marked completed. Every other error is left to the caller's
						// listener.
						if (error instanceof FileAlreadyExistException) {
							onCompleted(id);
						}
					}
				}, listener);
	}

	/** Queues the cover at url into path, unless it is there already. */
	public void downloadCover(Context context, String ssid, String url,
			String path) {
		// Uses a fresh DownloadManager on the given context, so it works without bridge().
		new DownloadManager(context).addTask(ssid + "_cover", url, path);
	}

	public void addListener(String id, DownloadListener listener) {
		DownloadManager.addListener(id, listener);
	}

	public void removeListener(String id, DownloadListener listener) {
		DownloadManager.removeListener(id, listener);
	}
}
