/*
 * Stand-in for the product's copy of the Universal Image Loader: hands each call on to the served
 * Universal Image Loader's single loader.
 */
package com.elnoren.universalimageloader.core;

public class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				configuration.configuration);
	}
}
