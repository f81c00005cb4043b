/*
 * Callback set that SSImageLoader.loadImage forwards Universal Image Loader's four loading events
 * to, one method per event.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told how the loading of an image goes; the bitmap is null when there was nothing to load.
 */
public interface OnLoadingListener {

	void onStarted(String imageUri, View view);

	void onFailed(String imageUri, View view, LoadingException failureCause);

	void onComplete(String imageUri, View view, Bitmap bitmap);

	void onCancelled(String imageUri, View view);
}
