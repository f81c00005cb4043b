/*
 * A grid hands each day a rectangle, may recolour it with setTempColor before drawing, and
 * restores the lasting colour with setColor. hitTest maps a touch point back to the day.
 */
package com.gartetor.scholarship.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of a month grid: its date, its bounds, and its number drawn in the middle of them in
 * the temporary colour the grid sets before each draw.
 */
public class Cell {
	protected int mYear;
	protected int mMonth;
	protected int mDayOfMonth;
	protected Rect mBound;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The lasting colour; getColor returns it even while a temporary colour is shown.
	 */
	private int color = Color.BLACK;
	/**
	 * The colour draw() actually uses.
	 */
	private int tempColor = Color.BLACK;

	public Cell(int year, int month, int dayOfMon, Rect rect, float textSize) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint.setTextSize(textSize);
		// Centre alignment makes the x passed to drawText the middle of the number.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void draw(Canvas canvas) {
		mPaint.setColor(tempColor);
		// ascent is negative and descent positive, so subtracting their mean centres the glyphs.
		// With ascent -30 and descent 8 the mean is -11, and the baseline goes 11 pixels below the
		// centre.
		float y = mBound.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.exactCenterX(), y, mPaint);
	}

	public boolean hitTest(int x, int y) {
		// Rect.contains includes the left and top edges but not the right and bottom ones, so
		// adjoining cells never both claim a point.
		return mBound.contains(x, y);
	}

	public int getmYear() {
		return mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		// Setting the lasting colour also resets the temporary one, undoing any earlier
		// setTempColor.
		this.color = color;
		tempColor = color;
	}

	public void setTempColor(int tempColor) {
		this.tempColor = tempColor;
	}
}
