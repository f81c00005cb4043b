/*
 * Draws one month as a seven-column grid of day cells, colouring each cell by whether it belongs
 * to the shown month and whether the helper reports data for that day. Cell size, text sizes and
 * frame bitmaps come from resources. initCells, run on every layout, month step and refresh,
 * rebuilds the frame and recreates every Cell from the helper's per-row day numbers, placing them
 * row by row. onDraw paints the background and frame strips, then each cell, highlighting the
 * selected day. A touch on a current-month day with data selects it, notifies the listener and
 * redraws. Nothing is built or drawn until a helper is set.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.scholarshipbase.R;

public class CalendarGrid extends View {

	public static final int PREVIOUS_MONTH = -1;
	public static final int CURRENT_MONTH = 0;
	public static final int NEXT_MONTH = 1;

	protected Bitmap calendarFrameTop;

	protected Bitmap calendarFrameLeft;

	protected Bitmap cellFrame;

	public Drawable background;

	public Drawable cellSelectedBackground;

	/**
	 * Indexed by row, then by column. It is reallocated by initCalendarFrame with as many rows as
	 * the month needs, up to 6.
	 */
	protected Cell mCells[][];

	protected int mWidth;

	protected int mHeight;

	protected int cellWidth;

	protected int cellHeight;

	protected int cellTextSizeNormal;

	protected int cellTextSizeSelected;

	protected Cell mToday = null;

	private Cell selectedDay = null;

	protected MyMonthDisplayHelper mHelper;

	protected boolean thisMonthOnly = true;
	
	private int settingMonth;

	private OnCellTouchListener onCellTouchListener = null;


	public CalendarGrid(Context context) {
		this(context, null);
	}

	public CalendarGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initCalendarView();
	}

	/**
	 * Loads only the sizes and the per-cell images. The month-dependent frame waits for
	 * initCalendarFrame, because its height needs the helper.
	 */
	protected void initCalendarView() {

		Resources res = getResources();

		cellHeight = (int) (res.getDimension(R.dimen.cell_height));
		cellWidth = (int) (res.getDimension(R.dimen.cell_width));

		cellTextSizeNormal = (int) (res.getDimension(R.dimen.cell_text_size_normal));
		cellTextSizeSelected = (int) (res.getDimension(R.dimen.cell_text_size_selected));

		cellFrame = decodeBitmapResource(res, R.drawable.cell_frame,
				cellWidth, cellHeight);

		cellSelectedBackground = res
				.getDrawable(R.drawable.cell_selected_background);
	}

	/**
	 * A width or height of 0 keeps the decoded image's own size for that side. For example, (0,
	 * 300) keeps the source width and scales the height to 300. The source bitmap is recycled only
	 * when scaling produced a new one.
	 */
	public Bitmap decodeBitmapResource(Resources res, int id, int width,
			int height) {
		Bitmap temp = BitmapFactory.decodeResource(res, id);
		Bitmap bmp = Bitmap.createScaledBitmap(temp, width == 0 ? temp
				.getWidth() : width, height == 0 ? temp.getHeight() : height,
				false);

		if (bmp != temp) {
			temp.recycle();
		}

		return bmp;
	}

	/**
	 * Cells are rebuilt on every layout pass, so a helper set before the first layout takes effect
	 * without an explicit refresh.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * The frame spans 7 columns and only the rows the month uses. For example, 5 rows with a
	 * cellHeight of 60 gives mHeight 300, and the left strip is scaled to that height.
	 */
	protected void initCalendarFrame() {

		Resources res = getResources();

		mWidth = cellWidth * 7;
		mHeight = cellHeight * getRowsInThisMonth();

		calendarFrameTop = decodeBitmapResource(res, R.drawable.calendar_frame_top,
				mWidth, 0);

		calendarFrameLeft = decodeBitmapResource(res, R.drawable.calendar_frame_left,
				0, mHeight);

		background = res.getDrawable(R.drawable.calendar_grid_background);
		background.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
				+ mWidth, getPaddingTop() + mHeight);

		mCells = new Cell[getRowsInThisMonth()][7];
	}

	class DayInfo {
		// 0 this month
		// -1 last month
		// +1 next month
		public int whichMonth;
		public int day;

		public DayInfo(int day, int whichMonth) {
			this.day = day;
			this.whichMonth = whichMonth;
		}

		/**
		 * Defaults to the previous month. initCells uses this form only for first-row days outside
		 * the current month.
		 */
		public DayInfo(int day) {
			this(day, PREVIOUS_MONTH);
		}
	}

	/**
	 * Classifies all six possible rows first. Days outside the current month are treated as the
	 * previous month in row 0 and as the next month in later rows. Only the rows allocated in
	 * mCells then get cells and bounds.
	 */
	protected void initCells() {

		if (mHelper == null) {
			return;
		}

		initCalendarFrame();

		int n[];

		DayInfo dayInfos[][] = new DayInfo[6][7];

		for (int i = 0; i < dayInfos.length; i++) {

			n = mHelper.getDigitsForRow(i);

			for (int d = 0; d < n.length; d++) {

				if (mHelper.isWithinCurrentMonth(i, d)) {
					dayInfos[i][d] = new DayInfo(n[d], CURRENT_MONTH);
				} else {
					if (i == 0)
						dayInfos[i][d] = new DayInfo(n[d]);
					else
						dayInfos[i][d] = new DayInfo(n[d], NEXT_MONTH);
				}
			}
		}

		// Starts at the top-left cell inside the padding.
		Rect bound = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);

		for (int l = 0; l < mCells.length; l++) {

			for (int c = 0; c < mCells[l].length; c++) {

           	    initSelectCalendarCells(dayInfos, bound, l, c);

				bound.offset(cellWidth, 0);
			}

			// The vertical offset moves to the next row, and the two lines below reset the
			// horizontal position to the first column.
			bound.offset(getPaddingLeft(), cellHeight);

			bound.left = getPaddingLeft();
			bound.right = getPaddingLeft() + cellWidth;
		}
	}

	/**
	 * Current-month days are blue when the helper reports data and gray otherwise. Overflow days
	 * are built with the month number one below or above the shown month, so they never equal it
	 * in the touch and drawing checks.
	 */
	protected void initSelectCalendarCells(DayInfo[][] dayInfos, Rect bound, int week,
			int day) {
		
		if (dayInfos[week][day].whichMonth == CURRENT_MONTH) {

			if (mHelper.hasData(dayInfos[week][day].day)) {

				mCells[week][day] = new BlueCell(mHelper.getYear(), mHelper.getMonth(),
						dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);

			} else{
				
				mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth(),
						dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);				
			}

		} else if (dayInfos[week][day].whichMonth == PREVIOUS_MONTH) {

			mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth() - 1,
					dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);

		} else {

			mCells[week][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth() + 1,
					dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);
		}		
	}
	
	/**
	 * Columns 0 and 6 of the current month get the red cell; other days are coloured only by
	 * month, without checking for data.
	 */
	protected void initNormalCalendarCells(DayInfo[][] dayInfos, Rect bound, int week,
			int day) {
		
		if (dayInfos[week][day].whichMonth == CURRENT_MONTH) {

			if (day == 0 || day == 6) {

				mCells[week][day] = new RedCell(mHelper.getYear(), mHelper.getMonth(),
						dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);
			} else{
				
				mCells[week][day] = new Cell(mHelper.getYear(), mHelper.getMonth(),
						dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);
			}

		} else if (dayInfos[week][day].whichMonth == PREVIOUS_MONTH) {

			mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth() - 1,
					dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);

		} else {

			mCells[week][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth() + 1,
					dayInfos[week][day].day, new Rect(bound), cellTextSizeNormal);
		}		
	}

	private class RedCell extends Cell {

		public RedCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {

			super(year, month, dayOfMon, rect, textSize);

			// The result is ARGB: alpha 0xdd over red 0xdd0000.
			setColor(0xdd0000 | 0xdd << 24);
		}
	}

	private class BlueCell extends Cell {

		public BlueCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {

			super(year, month, dayOfMon, rect, textSize);

			setColor(0xff0096c8);
		}
	}

	private class LTGrayCell extends Cell {

		public LTGrayCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {

			super(year, month, dayOfMon, rect, textSize);
			setColor(0xffcccccc);
		}
	}

	private class GrayCell extends Cell {

		public GrayCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {

			super(year, month, dayOfMon, rect, textSize);
			setColor(0xff888888);
		}
	}

	/**
	 * Acts only on finger lift. Every cell containing the point is checked, and cells are skipped
	 * if they belong to another month or have no data for that day.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mCells != null && event.getAction() == MotionEvent.ACTION_UP) {

			for (Cell[] week : mCells) {
				for (Cell day : week) {
					if (day.hitTest((int) event.getX(), (int) event.getY())) {

						if (day.getmMonth() != mHelper.getMonth()) {
							continue;
						} 

						if (!mHelper.hasData(day.getDayOfMonth())) {
							continue;
						}

						if (onCellTouchListener != null) {
							onCellTouchListener.onTouch(day);
						}

						selectedDay = day;
						// Rebuilding recreates every Cell, which is why isSelectedDay compares
						// dates rather than references.
						reFresh(selectedDay.getmMonth());

					}
				}
			}
		}

		return super.onTouchEvent(event);
	}

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	public void setOnCellTouchListener(OnCellTouchListener onCellTouchListener) {
		this.onCellTouchListener = onCellTouchListener;
	}

	public boolean isThisMonthOnly() {
		return thisMonthOnly;
	}

	public void setThisMonthOnly(boolean thisMonthOnly) {
		this.thisMonthOnly = thisMonthOnly;
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * Cells are rebuilt only when the helper actually moved. settingMonth follows the new month so
	 * its numbers are drawn.
	 */
	public boolean nextMonth() {

		if (mHelper.nextMonthL()) {
			settingMonth = mHelper.getMonth();
			initCells();
			invalidate();
			return true;
		}

		return false;
	}

	public boolean previousMonth() {

		if (mHelper.previousMonthL()) {
			settingMonth = mHelper.getMonth();
			initCells();
			invalidate();
			return true;
		}

		return false;
	}

	public int queryPreviousYear() {
		return mHelper.queryPreviousYearL();
	}

	public int queryNextYear() {
		return mHelper.queryNextYearL();
	}

	public int queryNextMonth() {
		return mHelper.queryNextMonthL();
	}

	public int queryPreviousMonth() {
		return mHelper.queryPreviousMonthL();
	}

	public boolean firstDay(final int day) {
		return day == 1;
	}

	/**
	 * Compares the day with the helper's day count for the current month.
	 */
	public boolean lastDay(final int day) {
		return mHelper.getNumberOfDaysInMonth() == day;
	}
	
	/**
	 * settingMonth decides which cells show their numbers in onDraw; until this or a step to
	 * another month first sets it, it stays 0.
	 */
	public void reFresh(int setMonth){

		settingMonth = setMonth;
		initCells();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mHelper == null) return;
		
		background.draw(canvas);

		canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(),null);
		canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);

		// Relies on initCells having run since the helper was set. Otherwise mCells is null.
		for (Cell[] week : mCells) {
			for (Cell day : week) {

				if (isSelectedDay(day)) {

					cellSelectedBackground.setBounds(day.getBound());
					cellSelectedBackground.draw(canvas);

					// OR-ing 0xffffff forces the RGB part to white while keeping alpha; for
					// example, 0xff0096c8 becomes 0xffffffff on the selected background.
					day.setTempColor( (0xffffff | day.getColor()) );

				} else {
					day.setTempColor(day.getColor());	
				}

				// The frame is drawn for every cell, including cells whose numbers are hidden.
				canvas.drawBitmap(cellFrame, day.getBound().left,day.getBound().top, null);

				if (day.getmMonth() == settingMonth) {
					day.draw(canvas);						
				}
			}
		}
	}

	/**
	 * Compares year, month and day because cells are recreated on each rebuild, so the selected
	 * object is usually not one of the current cells.
	 */
	private boolean isSelectedDay(Cell day) {
		return (selectedDay != null) && selectedDay.getmYear() == day.getmYear()
				&& selectedDay.getmMonth() == day.getmMonth()
				&& selectedDay.getDayOfMonth() == day.getDayOfMonth();
	}

	/**
	 * The zero-based row of the last day plus one. For example, a last day in row 4 gives 5 rows.
	 */
	public int getRowsInThisMonth() {
		return mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1;
	}
	
	public MyMonthDisplayHelper getmHelper() {
		return mHelper;
	}

	/**
	 * Does not rebuild the cells. They follow on the next layout, month step or reFresh.
	 */
	public void setmHelper(MyMonthDisplayHelper mHelper) {
		this.mHelper = mHelper;
	}
}
