/*
 * Reuses DownloadTask's worker, listeners, proxy and header handling and replaces only transfer().
 * The file becomes a POST body whose bytes pass through copy(), so progress and cancelling work as
 * they do for a download.
 */
package com.elnoren.upload;

import android.content.Context;

import com.elnoren.download.DownloadTask;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts the file of an UploadFileInfo as the request body to its url, with the listener calls of
 * a DownloadTask (onProgress counts the bytes sent). A null client means the default one.
 */
public class UpLoadTask extends DownloadTask {

	public UpLoadTask(Context context, UploadFileInfo uploadFileInfo,
			HttpClient client) throws MalformedURLException {
		super(context, uploadFileInfo.getUpid(), uploadFileInfo.getUrl(),
				uploadFileInfo.getFilePath());
		setClient(client);
	}

	@Override
	protected void transfer(HttpClient client) throws Exception {
		HttpPost post = new HttpPost(mUrl.toString());
		// writeTo is overridden so the bytes go through copy(), which reports progress, stops on
		// cancel and closes the FileInputStream.
		post.setEntity(new FileEntity(mFile, "application/octet-stream") {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				copy(new FileInputStream(file), out, file.length());
			}
		});
		// The reply body is read to the end and dropped; only a status other than 200 makes the
		// upload fail.
		EntityUtils.consume(send(client, post).getEntity());
	}
}
