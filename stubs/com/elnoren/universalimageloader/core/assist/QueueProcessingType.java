/*
 * Stand-in for the product's copy of the Universal Image Loader: the order in which queued image
 * tasks run, handed on to the served Universal Image Loader's type.
 */
package com.elnoren.universalimageloader.core.assist;

public enum QueueProcessingType {
	FIFO(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO),
	LIFO(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

	public final com.nostra13.universalimageloader.core.assist.QueueProcessingType type;

	QueueProcessingType(com.nostra13.universalimageloader.core.assist.QueueProcessingType type) {
		this.type = type;
	}
}
