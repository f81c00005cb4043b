/*
 * Records every DownloadListener callback as a string in log, keeping each onError throwable in
 * errors as well, and asserts that each callback arrives on the main looper's thread. Tests give
 * one instance to each task and then poll its log through waitUntil. waitUntil drives the
 * Robolectric main looper, so callbacks that were posted to it actually get delivered.
 */
package com.elnoren.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Records the listener calls as "call:id[:detail]", checking they come on the main thread. */
public class Events implements DownloadListener {

	public final List<String> log = new ArrayList<String>();
	public final List<Throwable> errors = new ArrayList<Throwable>();

	private void add(String event) {
		// The event string is the assertion message, so a failure names the callback that arrived
		// off the main thread. The check runs before logging, so such a call never reaches log.
		assertTrue(event, Looper.myLooper() == Looper.getMainLooper());
		log.add(event);
	}

	public boolean has(String event) {
		return log.contains(event);
	}

	@Override
	public void onStart(String id) {
		add("start:" + id);
	}

	@Override
	public void onProgress(String id, long loaded, long total, long speed) {
		// speed is not recorded, so tests can match exact strings. For example, the end of a
		// 20000-byte upload with id u1 logs "progress:u1:20000/20000".
		add("progress:" + id + ":" + loaded + "/" + total);
	}

	@Override
	public void onCompleted(String id) {
		add("completed:" + id);
	}

	@Override
	public void onError(String id, Throwable error) {
		// The throwable is stored before the thread check, so errors holds it even when that
		// assertion fails.
		errors.add(error);
		add("error:" + id + ":" + error.getClass().getSimpleName());
	}

	@Override
	public void onCancel(String id) {
		add("cancel:" + id);
	}

	@Override
	public void onPending(String id) {
		add("pending:" + id);
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms sleep give the time limit. Each round first runs everything already
		// queued on the main looper, so posted callbacks can make the condition true.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so a condition that became true
		// during the last sleep still passes.
		assertTrue(condition.call());
	}
}
