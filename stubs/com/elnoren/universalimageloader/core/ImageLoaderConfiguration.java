/*
 * Stand-in for the product's copy of the Universal Image Loader: builds the served Universal Image
 * Loader's configuration.
 */
package com.elnoren.universalimageloader.core;

import android.content.Context;

import com.elnoren.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.elnoren.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(
			com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(
					context);
		}

		public Builder threadPriority(int priority) {
			builder.threadPriority(priority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			builder.tasksProcessingOrder(type.type);
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
