/*
 * Draws a month calendar as a grid of square cells, each one seventh of the screen width, and
 * reports taps on days that have data. A MyMonthDisplayHelper set through setmHelper supplies the
 * month layout, data lookup and month stepping; nothing is built or drawn until it is set.
 * initCells runs on every layout, refresh and month change. It rebuilds the frame bitmaps and
 * mCells, labels each grid slot as previous, current or next month, and picks a cell class whose
 * colour shows whether the day has data. onDraw paints every cell frame but draws day text only
 * for cells whose month equals settingMonth, and highlights the selected day.
 */
package com.gartetor.wenhuatong.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;

/**
 * 日历的控件
 */
public class CalendarGrid extends View {
	// 前一个月
	public static final int PREVIOUS_MONTH = -1;
	// 现在的月份
	public static final int CURRENT_MONTH = 0;
	// 下一个月
	public static final int NEXT_MONTH = 1;

	/**
	 * Rows are weeks and columns are weekdays; initCalendarFrame recreates the array with as many
	 * rows as the month needs.
	 */
	protected Cell[][] mCells;
	protected int cellWidth;
	protected int cellHeight;

	/**
	 * Cell border bitmap, scaled once to the cell size.
	 */
	protected Bitmap cellFrame;

	protected int cellTextSizeNormal;
	protected int cellTextSizeSelected;

	protected Bitmap calendarFrameTop;
	protected Bitmap calendarFrameLeft;
	protected int mWidth;
	protected int mHeight;


	/**
	 * Source of month layout and data; it must be set before any method that calls into it.
	 */
	protected MyMonthDisplayHelper mHelper;

	protected Cell mToday = null;

	/**
	 * Cell last chosen by a tap or by setSelectDay. isSelectedDay compares it by date, so it still
	 * matches after the cells are rebuilt.
	 */
	private Cell selectedDay = null;
	
	protected boolean thisMonthOnly = true;

	public Drawable background;

	public Drawable cellSelectedBackground;

	/**
	 * Month number whose day text onDraw paints; month changes and reFresh set it.
	 */
	private int settingMonth;

	private OnCellTouchListener onCellTouchListener = null;

	public CalendarGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendarView();
	}

	public CalendarGrid(Context context) {
		this(context, null);
	}

	public CalendarGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化单元格尺寸和资源
	 */
	protected void initCalendarView() {
		Resources res = getResources();
		// 按屏幕宽度计算单元格大小
		cellWidth = DisplayUtil.getScreenWidthInPx(getContext())/7;
		cellHeight = cellWidth;
		cellTextSizeNormal = (int) res.getDimension(R.dimen.cell_text_size_normal);
		cellTextSizeSelected = (int) res.getDimension(R.dimen.cell_text_size_selected);
		cellFrame = decodeBitmapResource(res, com.gartetor.wenhuatong.wuxi.R.drawable.cell_frame1, cellWidth, cellHeight);

		cellSelectedBackground = res.getDrawable(com.gartetor.wenhuatong.wuxi.R.drawable.calendar_press);
	}

	/**
	 * Scales a resource bitmap to width by height, where 0 keeps that side's own size. The source
	 * is recycled only when a new object came back, since createScaledBitmap can return the source
	 * itself.
	 */
	public Bitmap decodeBitmapResource(Resources res, int id, int width, int height) {

		Bitmap temp = BitmapFactory.decodeResource(res, id);
		Bitmap bmp = Bitmap
				.createScaledBitmap(temp, width == 0 ? temp.getWidth()
						: width, height == 0 ? temp.getHeight() : height, false);
		// release the unscaled bitmap when a new one was created
		if (bmp != temp) {
			temp.recycle();
		}
		return bmp;

	}
	
	/**
	 * 布局时重新计算单元格
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Cells are rebuilt on every layout pass, so their bounds follow the current padding.
		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void initCalendarFrame() {
		Resources res = getResources();
		mWidth = cellWidth * 7;
		// Frame height depends on how many week rows this month uses, so the frame bitmaps are
		// decoded again for each month.
		mHeight = cellHeight * this.getRowsInThisMonth();
		calendarFrameTop = decodeBitmapResource(res, R.drawable.calendar_frame_top, mWidth, 0);
		calendarFrameLeft = decodeBitmapResource(res, R.drawable.calendar_frame_left, 0, mHeight);

		background = res.getDrawable(com.gartetor.wenhuatong.wuxi.R.drawable.calendar_bg);
		background.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mWidth, getPaddingTop() + mHeight);
		mCells = new Cell[getRowsInThisMonth()][7];
	}

	/**
	 * 通过当月日期计算RECT位置日期
	 */
	protected void initCells() {
		if (mHelper != null) {
			initCalendarFrame();
			//week day
			DayInfo[][] dayInfos = new DayInfo[6][7];
			for (int i = 0; i < dayInfos.length; i++) {
				int[] digits = mHelper.getDigitsForRow(i);
				for (int d = 0; d < digits.length; d++) {
					if (mHelper.isWithinCurrentMonth(i, d))
						dayInfos[i][d] = new DayInfo(digits[d], CURRENT_MONTH);
					else {
						// Out-of-month digits in row 0 belong to the previous month; in later rows
						// they belong to the next month.
						if (i == 0)
							dayInfos[i][d] = new DayInfo(digits[d]);
						else
							dayInfos[i][d] = new DayInfo(digits[d], NEXT_MONTH);
					}
				}
			}

			// bound starts at the top-left cell and moves one cell right per day, then jumps to
			// the left edge one row down.
			Rect bound = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + cellWidth, getPaddingTop()
					+ cellHeight);
			for (int week = 0; week < mCells.length; week++) {
				for (int day = 0; day < mCells[week].length; day++) {

					// Each cell gets its own copy of bound, because bound keeps moving across the
					// grid.
					initSelectCalendarCells(dayInfos, bound, week, day);

					bound.offset(cellWidth, 0);
				}
				// offset also adds getPaddingLeft to left and right, which the next two lines
				// overwrite, so only the vertical shift remains.
				bound.offset(getPaddingLeft(), cellHeight);
				bound.left = getPaddingLeft();
				bound.right = getPaddingLeft() + cellWidth;
			}
		}
	}


	/**
	 * Current-month days become BlueCell when the helper has data for them and GrayCell otherwise.
	 * Neighbour-month days get grey cells whose month is the helper's month minus or plus one.
	 */
	protected void initSelectCalendarCells(DayInfo[][] dayInfos, Rect bound, int week, int day) {
		if (dayInfos[week][day].whichMonth == CURRENT_MONTH) {
			if (mHelper.hasData(dayInfos[week][day].day)){
				mCells[week][day] = new BlueCell(mHelper.getYear(), mHelper.getMonth(), 
						dayInfos[week][day].day, new Rect(bound), this.cellTextSizeNormal);
			}else{
				mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth(), 
						dayInfos[week][day].day, new Rect(bound), this.cellTextSizeNormal);
			}
		} else if (dayInfos[week][day].whichMonth == PREVIOUS_MONTH) {
			mCells[week][day] = new GrayCell(mHelper.getYear(), 
					mHelper.getMonth() - 1, dayInfos[week][day].day, new Rect(
							bound), this.cellTextSizeNormal);
		} else {
			mCells[week][day] = new LTGrayCell(mHelper.getYear(), 
					mHelper.getMonth() + 1, dayInfos[week][day].day, new Rect(
							bound), this.cellTextSizeNormal);
		}
	}

	/**
	 * Alternative colouring: weekend columns 0 and 6 are red and other current-month days use a
	 * plain Cell.
	 */
	protected void initNormalCalendarCells(DayInfo[][] dayInfos, Rect bound, int week, int day) {
		if (dayInfos[week][day].whichMonth == CURRENT_MONTH) {
			if(day == 0 || day == 6)
				mCells[week][day] = new RedCell(mHelper.getYear(), 
						mHelper.getMonth(), dayInfos[week][day].day, new Rect(
								bound), this.cellTextSizeNormal);
			else
				mCells[week][day] = new Cell(mHelper.getYear(), 
					mHelper.getMonth(), dayInfos[week][day].day, new Rect(
							bound), this.cellTextSizeNormal);
			
		} else if (dayInfos[week][day].whichMonth == PREVIOUS_MONTH) {
			mCells[week][day] = new GrayCell(mHelper.getYear(), 
					mHelper.getMonth() - 1, dayInfos[week][day].day, new Rect(
							bound), this.cellTextSizeNormal);
		} else {
			mCells[week][day] = new LTGrayCell(mHelper.getYear(), 
					mHelper.getMonth() + 1, dayInfos[week][day].day, new Rect(
							bound), this.cellTextSizeNormal);
		}
	}

	/**
	 * 触摸事件判断
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is handled. A cell reacts only if it is in the helper's current month
		// and that day has data, so grey days ignore taps.
		if (mCells != null && event.getAction() == MotionEvent.ACTION_UP) {
			for (Cell[] row : mCells) {
				for (Cell day : row) {
					if (day.hitTest((int) event.getX(), (int) event.getY())) {
						if(day.getmMonth() == mHelper.getMonth() && mHelper.hasData(day.getDayOfMonth())){
							if (onCellTouchListener != null) {
								onCellTouchListener.onTouch(day);
							}
							// reFresh then rebuilds the cells and schedules a redraw that shows
							// this day highlighted.
							selectedDay = day;
							reFresh(selectedDay.getmMonth());
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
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

	public int getYear(){
		return mHelper.getYear();
	}
	
	public int getMonth(){
		return mHelper.getMonth();
	}
	
	/**
	 * 下一个月的实现
	 * 
	 * @return
	 */
	public boolean nextMonth() {
		boolean result = false;
		// If the helper cannot step, nothing changes and false is returned; otherwise the drawn
		// month and the grid follow the helper.
		if (!mHelper.nextMonthL()) {
			result = false;
		} else {
			settingMonth = mHelper.getMonth();
			initCells();
			invalidate();
			result = true;
		}
		return result;
	}

	/**
	 * 前一个月的实现
	 * 
	 * @return
	 */
	public boolean previousMonth() {
		boolean result = false;
		// Same as nextMonth, in the other direction.
		if (!mHelper.previousMonthL()) {
			result = false;
		} else {
			settingMonth = mHelper.getMonth();
			initCells();
			invalidate();
			result = true;
		}
		return result;
	}

	public int queryPreviousYear() {
		// The query methods pass through to the helper and do not move it.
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
	
	public boolean firstDay(int day){
		return day==1;
	}

	public boolean lastDay(int day){
		// True for the month's final day, e.g. 30 in a 30-day month.
		return mHelper.getNumberOfDaysInMonth() == day;
	}
	
	public void reFresh(int setMonth) {
		// Sets which month's text is drawn, then rebuilds the cells and redraws.
		this.settingMonth = setMonth;
		initCells();
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHelper != null) {

			// Layers are drawn in order: background, frame strips, then for each cell its frame,
			// any highlight and its text, so later layers cover earlier ones.
			background.draw(canvas);

			canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(), null);
			canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);

			for (Cell[] row : mCells) {
				for (Cell day : row) {
					canvas.drawBitmap(cellFrame, day.getBound().left, day.getBound().top, null);
					if (isSelectedDay(day)) {
						Rect r = day.getBound();
						// Only a nine-patch highlight is fitted to the cell, inset 2 px on the
						// right and bottom; other drawables keep their existing bounds.
						if (cellSelectedBackground instanceof NinePatchDrawable) {
							cellSelectedBackground
									.setBounds(r.left, r.top, r.right - 2, r.bottom - 2);
						}
						cellSelectedBackground.draw(canvas);
						// The temporary colour turns the selected day's text blue for this draw,
						// while getColor keeps the cell's own colour for later frames.
						day.setTempColor(getContext().getResources()
								.getColor(com.gartetor.wenhuatong.wuxi.R.color.blue_00a0de));
					} else {
						day.setTempColor(day.getColor());
					}
					// Neighbour-month cells keep their frames but get no text.
					if(day.getmMonth() == this.settingMonth){
						day.draw(canvas);
					}
				}
			}
		}
	}

	/**
	 * 判断是否是选中的日期
	 * @param day
	 * @return
	 */
	private boolean isSelectedDay(Cell day) {
		// Matches by date rather than by object, and also requires the day to be in the helper's
		// current month.
		return selectedDay != null && selectedDay.getmYear() == day.getmYear() && selectedDay.getmMonth() == day.getmMonth()
				&& selectedDay.getDayOfMonth() == day.getDayOfMonth() && mHelper.getMonth() == day.getmMonth();
	}

	public int getRowsInThisMonth() {
		// Row of the last day plus one, e.g. a last day in row 4 gives 5 rows.
		return mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1;
	}

	public MyMonthDisplayHelper getmHelper() {
		return mHelper;
	}

	public void setmHelper(MyMonthDisplayHelper mHelper) {
		this.mHelper = mHelper;
	}
	
	/**
	 * Selects the matching current-month cell without redrawing and returns it; returns null when
	 * that date is not shown or has no data.
	 */
	public Cell setSelectDay(int year,int month , int dayofMonth){
		Cell result = null;
		if(mCells != null){
			for (Cell[] row : mCells) {
				for (Cell cell : row) {
					if(cell.getmMonth() == mHelper.getMonth() && mHelper.hasData(dayofMonth)){
						if(cell.getmYear() == year && cell.getmMonth() == month && cell.getDayOfMonth() == dayofMonth){
							result = cell;
							selectedDay = result;
							return result;
						}
					}
				}
			}
		}
		return result;
	}
	
	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	/**
	 * 有数据的单元格
	 */ 
	private class BlueCell extends Cell {

		public BlueCell(int year, int month, int dayOfMon, Rect rect, float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			// Days with data use the normal black text colour.
			setColor(getContext().getResources().getColor(R.color.normal_black));
		}
	}
	
	/**
	 * 周末的单元格
	 */ 
	private class RedCell extends Cell {

		public RedCell(int year, int month, int dayOfMon, Rect rect, float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			// Weekend days get a fixed red ARGB colour.
			setColor(0xdddd0000);
		}
	}

	/**
	 * 下一个月的单元格
	 */
	private class LTGrayCell extends Cell {

		public LTGrayCell(int year, int month, int dayOfMon, Rect rect, float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			// Uses the same grey as GrayCell; the two differ only by class.
			setColor(getContext().getResources().getColor(com.gartetor.wenhuatong.wuxi.R.color.gray_d9d9d9));
		}
	}

	/**
	 * 通用的单元格，无数据
	 */
	private class GrayCell extends Cell {

		public GrayCell(int year, int month, int dayOfMon, Rect rect, float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			setColor(getContext().getResources().getColor(com.gartetor.wenhuatong.wuxi.R.color.gray_d9d9d9));
		}
	}

	/**
	 * 单元格实体类，记录data
	 */
	class DayInfo {
		/**
		 * A DayInfo built with one argument marks a previous-month day.
		 */
		public DayInfo(int d) {
			this(d, PREVIOUS_MONTH);
		}

		public DayInfo(int d, int whichMonth) {
			day = d;
			this.whichMonth = whichMonth;
		}

		public int day;
		public int whichMonth;
	}
}
