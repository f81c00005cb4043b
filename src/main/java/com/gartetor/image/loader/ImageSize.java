/*
 * Thin subclass of Universal Image Loader's ImageSize, so callers of SSImageLoader need not import
 * the library type.
 */
package com.gartetor.image.loader;

/**
 * The size in pixels an image is decoded for.
 */
public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

	public ImageSize(int width, int height) {
		super(width, height);
	}
}
