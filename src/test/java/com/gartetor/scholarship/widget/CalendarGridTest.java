/*
 * Exercises CalendarGrid over CalendarData. Each test fills the data with years, per-year month
 * lists and per-month day lists, then builds a laid-out grid on one month. It checks which cells
 * are marked, which taps reach the cell listener, what gets drawn, and how stepping between months
 * and years follows the data. Months are zero-based, so 11 and 10 are the last two months of a
 * year. The shared touched list collects the day numbers the listener receives, so a test can see
 * that ignored taps leave it empty.
 */
package com.gartetor.scholarship.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarGridTest {

	private final List<Integer> touched = new ArrayList<Integer>();

	/**
	 * Builds the grid and routes cell touches into touched. It then gives the grid a 400 by 400
	 * frame and calls reFresh on the month, so mCells holds that month's cells with bounds the 400
	 * by 400 bitmaps below can read.
	 */
	private CalendarGrid grid(CalendarData data, int year, int month) {
		CalendarGrid grid = new CalendarGrid(RuntimeEnvironment.getApplication());
		grid.setmHelper(new MyMonthDisplayHelper(year, month, data));
		grid.setOnCellTouchListener(new CalendarGrid.OnCellTouchListener() {
			@Override
			public void onTouch(Cell cell) {
				touched.add(cell.getDayOfMonth());
			}
		});
		grid.layout(0, 0, 400, 400);
		grid.reFresh(month);
		return grid;
	}

	/**
	 * Scans rows in order and returns the first cell that matches both month and day, because
	 * leading and trailing cells of neighbouring months repeat day numbers such as 29 or 2.
	 * Returns null when nothing matches.
	 */
	private static Cell cell(CalendarGrid grid, int month, int day) {
		for (Cell[] row : grid.mCells)
			for (Cell cell : row)
				if (cell.getmMonth() == month && cell.getDayOfMonth() == day)
					return cell;
		return null;
	}

	/** Whether the grid draws the cell's number, in the cell's colour. */
	private static boolean drawsNumber(CalendarGrid grid, Cell cell) {
		// Renders the whole grid and looks for any pixel inside the cell's bound that equals the
		// cell's colour exactly, so a cell drawn only in other colours gives false.
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bitmap));
		Rect r = cell.getBound();
		for (int x = r.left; x < r.right; x++)
			for (int y = r.top; y < r.bottom; y++)
				if (bitmap.getPixel(x, y) == cell.getColor())
					return true;
		return false;
	}

	private static void tap(CalendarGrid grid, Cell cell) {
		Rect r = cell.getBound();
		// Sends only an ACTION_UP at the centre of the cell's bound; the grid acts on this single
		// event, as the first test shows.
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
	}

	@Test
	public void marksTheDataDaysOfTheMonthAndTakesTapsOnlyOnThem() {
		CalendarData data = new CalendarData();
		data.initYearList(Arrays.asList(2026));
		data.setMonthRange(2026, 11, Arrays.asList(1, 2, 3, 5, 7, 8));
		CalendarGrid grid = grid(data, 2026, 11);

		List<Integer> marked = new ArrayList<Integer>();
		for (Cell[] row : grid.mCells)
			for (Cell cell : row)
				if (cell.getColor() == 0xff0096c8)
					marked.add(cell.getDayOfMonth());
		assertEquals(Arrays.asList(1, 2, 3, 5, 7, 8), marked);
		// Two leading days of the previous month plus 31 days fill 33 cells, which need 5 rows of
		// 7. The last cell, mCells[4][6], is the 35th and so the next month's day 2.
		assertEquals(5, grid.mCells.length);
		// 1 December 2026 is a Tuesday: the row starts with 29 and 30 November.
		assertEquals(10, grid.mCells[0][0].getmMonth());
		assertEquals(29, grid.mCells[0][0].getDayOfMonth());

		// A day without data, a previous-month cell and a next-month cell must all be ignored, so
		// touched stays empty until the tap on day 7.
		tap(grid, cell(grid, 11, 4));
		tap(grid, grid.mCells[0][0]);
		tap(grid, grid.mCells[4][6]);
		assertTrue(touched.isEmpty());
		tap(grid, cell(grid, 11, 7));
		assertEquals(Arrays.asList(7), touched);

		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bitmap));
		Rect selected = cell(grid, 11, 7).getBound();
		Rect other = cell(grid, 11, 8).getBound();
		// After the tap, day 7 is drawn with a filled background in the marked colour, read 2
		// pixels in from its corner. Day 8 also has data but is not selected, so it stays white
		// there.
		assertEquals(0xff0096c8, bitmap.getPixel(selected.left + 2, selected.top + 2));
		assertEquals(0xffffffff, bitmap.getPixel(other.left + 2, other.top + 2));
	}

	@Test
	public void stepsThroughTheMonthsAndYearsTheDataHoldsAndStopsAtTheEnds() {
		CalendarData data = new CalendarData();
		data.initYearList(Arrays.asList(2025, 2026));
		data.setMonthList(2025, Arrays.asList(10, 11));
		data.setMonthRange(2025, 11, Arrays.asList(31));
		data.setMonthList(2026, Arrays.asList(0, 1));
		data.setMonthRange(2026, 0, Arrays.asList(2));
		data.setMonthRange(2026, 1, Arrays.asList(28));
		CalendarGrid grid = grid(data, 2025, 11);
		// Next month gives -2 whenever the current year's list has no later month, and a year
		// query gives -1 when no year lies beyond. Here 2025 has no month after 11 and no earlier
		// year.
		assertArrayEquals(new int[] { 10, -2, -1, 2026 }, new int[] { grid.queryPreviousMonth(),
				grid.queryNextMonth(), grid.queryPreviousYear(), grid.queryNextYear() });
		// The helper answers for the month shown, so after nextMonth the same call with 31 turns
		// false.
		assertTrue(grid.getmHelper().hasData(31));

		assertTrue(drawsNumber(grid, cell(grid, 11, 31)));
		// Stepping past the last month of 2025 crosses into the first listed month of 2026, whose
		// number 2 is drawn in its colour.
		assertTrue(grid.nextMonth());
		assertEquals(2026, grid.getYear());
		assertEquals(0, grid.getMonth());
		assertTrue(drawsNumber(grid, cell(grid, 0, 2)));
		assertTrue(grid.getmHelper().hasData(2));
		assertFalse(grid.getmHelper().hasData(31));
		assertTrue(grid.nextMonth());
		// February 2026 starts on a Sunday and fills four rows.
		assertEquals(4, grid.mCells.length);
		assertTrue(grid.lastDay(28));
		// The last listed month of the last year can't step forward, and year and month stay where
		// they were.
		assertFalse(grid.nextMonth());
		assertArrayEquals(new int[] { 2026, 1, 0, -2, 2025, -1 }, new int[] { grid.getYear(), grid.getMonth(),
				grid.queryPreviousMonth(), grid.queryNextMonth(), grid.queryPreviousYear(), grid.queryNextYear() });
		// CalendarData's own hasData answers for the month the grid shows, so the grid's moves
		// change state held in data.
		assertTrue(data.hasData(28));

		// Two steps go back over the year boundary to month 11 of 2025.
		assertTrue(grid.previousMonth());
		assertTrue(grid.previousMonth());
		assertEquals(2025, grid.getYear());
		assertEquals(11, grid.getMonth());
		// Month 10 is the first listed month of the first year, so the step after it fails and the
		// position stays.
		assertTrue(grid.previousMonth());
		assertFalse(grid.previousMonth());
		assertEquals(10, grid.getMonth());
		// Month 10 has no day list set, so no day has data there.
		assertFalse(data.hasData(31));
	}

	@Test
	public void yearsAndMonthsNotLoadedHaveNoData() {
		CalendarData data = new CalendarData();
		data.initYearList(new ArrayList<Integer>());
		// With no years loaded every day lacks data. A listed year with no month ranges and an
		// unlisted year both give null day lists.
		assertFalse(data.hasData(1));
		data.initYearList(Arrays.asList(2026));
		assertNull(data.getDayRangeList(2026, 0));
		assertNull(data.getDayRangeList(2025, 0));
	}
}
