/*
 * Adapter with empty bodies for all four callbacks. A caller of SSImageLoader.loadImage can
 * subclass it and override, for example, only onComplete.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A loading listener that does nothing: override only the calls you need.
 */
public class SimpleOnLoadingListener implements OnLoadingListener {

	@Override
	public void onStarted(String imageUri, View view) {
	}

	@Override
	public void onFailed(String imageUri, View view, LoadingException failureCause) {
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap bitmap) {
	}

	@Override
	public void onCancelled(String imageUri, View view) {
	}
}
