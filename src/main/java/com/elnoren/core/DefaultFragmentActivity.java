/*
 * A FragmentActivity that also serves RoboGuice as a context, handing it this screen's own map of
 * scoped objects.
 */
package com.elnoren.core;

import android.support.v4.app.FragmentActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * The fragment activity base of the application's screens. It is a RoboGuice context, so the
 * RoboFragments it hosts get their fields injected.
 */
public class DefaultFragmentActivity extends FragmentActivity implements RoboContext {

	/**
	 * One map per activity, returned as itself, so whatever RoboGuice stores there lives and dies
	 * with this screen.
	 */
	private final HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
