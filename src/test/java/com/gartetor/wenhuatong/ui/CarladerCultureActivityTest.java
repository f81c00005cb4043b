/*
 * Exercises the culture calendar screen, which has a week strip over a list of the chosen day's
 * articles and a month grid in a ViewFlipper reached with btnMonth. Child 0 of the flipper is the
 * week view and child 1 the month view. setUp builds a fresh activity against the local server.
 * The helpers read the list titles through the adapter, wait for given titles, report the flipper
 * child after a second of main-looper time, and tap grid cells by dispatching touches through the
 * activity's window.
 */
package com.gartetor.wenhuatong.ui;

import static com.elnoren.download.Events.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gartetor.wenhuatong.calendar.CalendarGrid;
import com.gartetor.wenhuatong.calendar.MyMonthDisplayHelper;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.wuxi.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CarladerCultureActivityTest {

	private StandInServer server;
	private CarladerCultureActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		activity = Robolectric.buildActivity(CarladerCultureActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads titles through the adapter rather than the visible rows, so items that are not laid
	 * out still count.
	 */
	private List<String> titles() {
		ListView list = (ListView) activity.findViewById(R.id.lvCulture);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((ArticleNewsInfo) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private void waitForTitles(final String... titles) throws Exception {
		waitUntil(() -> titles().equals(Arrays.asList(titles)));
	}

	/**
	 * Letting one second of main-looper time pass allows the flipper change and any posted work to
	 * finish before the displayed child is read.
	 */
	private int shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((ViewFlipper) activity.findViewById(R.id.calendarFlipper)).getDisplayedChild();
	}

	private CalendarGrid grid() throws Exception {
		final CalendarGrid grid = (CalendarGrid) activity.findViewById(R.id.calendarGrid);
		// The grid can only be tapped once it has a width, because tap sizes cells from it, and
		// once its month data has marked at least one day.
		waitUntil(() -> grid.getWidth() > 0 && marked(grid).size() > 0);
		return grid;
	}

	private static List<Integer> marked(CalendarGrid grid) {
		List<Integer> days = new ArrayList<Integer>();
		// Lists every day from 1 to the end of the grid's month for which the helper has data.
		for (int day = 1; day <= grid.getmHelper().getNumberOfDaysInMonth(); day++)
			if (grid.getmHelper().hasData(day))
				days.add(day);
		return days;
	}

	/** A finger's tap on that cell, through the activity's window. */
	private void tap(CalendarGrid grid, int row, int column) {
		// Cells are square, a seventh of the grid's width: for a 700-pixel grid, row 1 column 2
		// lands at 250,150 plus the grid's offset in the window.
		int size = grid.getWidth() / 7;
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + column * size + size / 2, at[1] + row * size + size / 2, 0));
	}

	@Test
	public void weekListsTheDaysEventsAndTheMonthViewLeadsToAMarkedDay() throws Exception {
		// Month 11 here is December: the detail id 2026121601 and the previous month reading
		// "2026年11月" show that months count from 0.
		activity.setCurWeek(2026, 11, 16);
		waitForTitles("惠山泥人展", "锡剧专场演出");
		ListView list = (ListView) activity.findViewById(R.id.lvCulture);
		// Position 1 is the second title, and the started intent carries its article id under
		// ARTICEL_ID.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2026121601", detail.getStringExtra(ArticleDetailActivity.ArticleDetailInfoFragment.ARTICEL_ID));

		((ViewGroup) activity.findViewById(R.id.llWeekDays)).getChildAt(4).performClick();
		shown();
		assertEquals(Arrays.asList(), titles());

		activity.findViewById(R.id.btnMonth).performClick();
		assertEquals(1, shown());
		CalendarGrid grid = grid();
		assertEquals(Arrays.asList(12, 13, 14, 15, 16, 19), marked(grid));
		MyMonthDisplayHelper helper = grid.getmHelper();
		// Day 17 is not marked, so tapping it, and then the top-left cell, leaves the month view
		// showing.
		tap(grid, helper.getRowOf(17), helper.getColumnOf(17));
		tap(grid, 0, 0);
		assertEquals(1, shown());

		// November has only day 28 marked. Tapping it at column 6 returns to the week view, which
		// lists that day's article and titles the week with its month.
		activity.findViewById(R.id.btnPreMonth).performClick();
		waitUntil(() -> marked(grid).equals(Arrays.asList(28)));
		assertEquals("2026年11月", ((TextView) activity.findViewById(R.id.tvMonth)).getText().toString());
		tap(grid, grid.getmHelper().getRowOf(28), 6);
		assertEquals(0, shown());
		waitForTitles("冬日书画展");
		assertEquals("2026年11月", ((TextView) activity.findViewById(R.id.tvWeekTitle)).getText().toString());

		activity.findViewById(R.id.btnMonth).performClick();
		assertEquals(1, shown());
		// Opening the month view again keeps a single fragment in fr_monthCalendar and the same
		// grid object, so the grid is reused rather than added again.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fr_monthCalendar)).getChildCount());
		assertSame(grid, grid());
		// The first back goes from the month view to the week view without finishing; only the
		// second back finishes the activity.
		activity.onBackPressed();
		assertEquals(0, shown());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theDayViewStaysOneFragmentAfterTheBackKey() throws Exception {
		activity.findViewById(R.id.btnMonth).performClick();
		assertEquals(1, shown());
		activity.onBackPressed();
		assertEquals(0, shown());
		activity.findViewById(R.id.btnMonth).performClick();
		assertEquals(1, shown());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fr_monthCalendar)).getChildCount());
	}
}
