/*
 * Subclasses GestureDetector's listener to report only a mostly horizontal rightward fling,
 * converting the distance threshold from dp once at construction.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a fling to the right, longer than it is high, of at least FLING_DISTANCE dp.
 */
public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int FLING_DISTANCE = 80;

	private final int minDistance;

	public MyGestureListener(Context context) {
		// 80 dp at density 2 gives 160 px.
		minDistance = DisplayUtil.dp2px(context, FLING_DISTANCE);
	}

	public abstract void onFling2RightDetected();

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// GestureDetector can pass a null start event, so those flings are ignored.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e2.getY() - e1.getY());
		// dx is signed, so leftward flings never pass; with dx 200 and dy 90, 200 > 180 passes,
		// while dy 110 needs more than 220 and fails.
		if (dx >= minDistance && dx > dy * 2) {
			onFling2RightDetected();
			return true;
		}
		return false;
	}
}
