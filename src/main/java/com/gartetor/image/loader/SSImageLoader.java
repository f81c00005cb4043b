/*
 * Wraps the shared Universal Image Loader instance behind the app's own types. Synchronous loads
 * of local files check that the file exists first, then ask the loader through a file URI.
 * Asynchronous loads pass the url straight through and translate each library callback into the
 * matching OnLoadingListener call. The library must be initialised before any of these methods
 * run.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * Loads pictures from files and from the net through the application's Universal Image Loader
 * (set up at start-up).
 */
public class SSImageLoader {

	/**
	 * Eagerly created and stateless: every method delegates to ImageLoader.getInstance(), so
	 * sharing one instance keeps no per-call data.
	 */
	private static final SSImageLoader instance = new SSImageLoader();

	public static SSImageLoader getInstance() {
		return instance;
	}

	/** The picture in the file at path, or null when there is none. */
	public Bitmap loadLocalImageSync(String path) {
		return loadLocalImageSync(path, null);
	}

	/** As loadLocalImageSync(path), decoded for the given size. */
	public Bitmap loadLocalImageSync(String path, ImageSize size) {
		// Returns null for a missing path or a folder without involving the loader. The path must
		// not be null, because new File(null) throws NullPointerException.
		if (!new File(path).isFile()) {
			return null;
		}
		// Scheme.FILE.wrap turns the plain path into the file URI form the loader expects. A null
		// size leaves the decode size to the loader's configured defaults.
		return ImageLoader.getInstance().loadImageSync(Scheme.FILE.wrap(path), size);
	}

	/** Fetches the picture at url in the background; the listener is told on the main thread. */
	public void loadImage(String url, OnLoadingListener listener) {
		// Null size, options and progress listener leave all three to the loader's defaults.
		loadImage(url, null, null, listener, null);
	}

	/**
	 * The listener must not be null. Every callback dereferences it without a check, so a null
	 * listener fails on the first event.
	 */
	public void loadImage(String url, ImageSize size, DisplayImageOptions options,
			final OnLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageLoader.getInstance().loadImage(url, size, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The library's FailReason becomes a LoadingException whose message is the failure
				// type's enum name and whose cause is the original throwable, which may itself be
				// null.
				listener.onFailed(imageUri, view,
						new LoadingException(failReason.getType().name(), failReason.getCause()));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onCancelled(imageUri, view);
			}
		}, progressListener);
	}
}
