/*
 * Only forwards its constructor arguments; drawing and state live in the scholarship widget's
 * Cell.
 */
package com.gartetor.wenhuatong.calendar;

import android.graphics.Rect;

/**
 * The culture calendar's day cell: the scholarship grid's cell under this package's name.
 */
public class Cell extends com.gartetor.scholarship.widget.Cell {

	public Cell(int year, int month, int dayOfMon, Rect rect, float textSize) {
		super(year, month, dayOfMon, rect, textSize);
	}
}
