/*
 * Shared base application that holds one static, process-wide list of service class names; its own
 * exit() does nothing.
 */
package com.elnoren;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the reader applications. Modules put the class names of the services they start into
 * serviceNamePool, so that exit() of a subclass can stop them.
 */
public class ReaderApplication extends Application {

	public static final List<String> serviceNamePool = new ArrayList<String>();

	public void exit() {
	}
}
