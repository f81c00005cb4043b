/*
 * Runs one article request off the main thread and reports to an optional AsyncTaskListener.
 * onPreExecute is forwarded first. doInBackground builds the request from the id and lets
 * JsonParser fill an ArticleDetailNewsInfo. The article then goes out as progress and the success
 * flag as the final result. Only params[0] is read.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.util.JsonParser;

/**
 * Loads the article with the given id from the culture server. The listener gets the article, or
 * null when there is none, through onUpdateProgress, then whether it loaded through onPostExecute.
 */
public class ArticleDetailInfoLoadTask extends MyAsyncTask<String, ArticleDetailNewsInfo, Boolean> {

	/**
	 * May stay null; every callback checks it, so the request still runs without a listener.
	 */
	private AsyncTaskListener listener;

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		ArticleDetailNewsInfo newsInfo = new ArticleDetailNewsInfo();
		// The article id is formatted into the WENHUATONG_ARTICLE_DETAIL_INFO template; the parser
		// fills newsInfo in place and returns whether it succeeded.
		boolean success = JsonParser.getArticleDetailInfoList(
				String.format(WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO, params[0]), newsInfo);
		// Publishing null on failure makes onUpdateProgress fire exactly once per run, so a
		// listener can clear its view as well as fill it.
		publishProgress(success ? newsInfo : null);
		return success;
	}

	@Override
	protected void onProgressUpdate(ArticleDetailNewsInfo... values) {
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
}
