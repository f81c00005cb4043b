/*
 * Stand-in for the Baidu map SDK's engine manager (the map SDK is a renderer that is not served).
 * It accepts the init and reports no errors of its own.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * In this stub, init succeeds for any non-null context and never calls the listener, whereas
	 * the Baidu SDK reports its key check and network state through it.
	 */
	public boolean init(MKGeneralListener listener) {
		return context != null;
	}
}
