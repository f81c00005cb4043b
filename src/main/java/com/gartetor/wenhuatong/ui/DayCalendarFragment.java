/*
 * Builds the month grid from CalendarData, which holds the year list, each year's months and, for
 * each month, the days that have events. setSelectDate fills the year and month lists and hands
 * the data to a new MyMonthDisplayHelper. showMonth then draws whatever month the grid is on, and
 * starts a LoadDaysTask for a month with no day list yet. That task's result is stored in data and
 * the month is redrawn. Paging goes through the grid, and a day tap reports back through the host
 * activity.
 */
package com.gartetor.wenhuatong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.calendar.CalendarData;
import com.gartetor.wenhuatong.calendar.CalendarGrid;
import com.gartetor.wenhuatong.calendar.Cell;
import com.gartetor.wenhuatong.calendar.MyMonthDisplayHelper;
import com.gartetor.wenhuatong.util.JsonParser;
import com.gartetor.wenhuatong.wuxi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month calendar: the months of the selected date's year and the years before and after it,
 * each month's days with culture events (loaded when the month is first shown) marked and
 * selectable. A tap on such a day sets the week calendar to it and goes back there.
 */
public class DayCalendarFragment extends Fragment implements View.OnClickListener, CalendarGrid.OnCellTouchListener {

	/**
	 * The host activity must implement this, and onAttach casts to it. onTouch calls setCurWeek
	 * before backToCultureWeekCalendar.
	 */
	public interface OnBackToCultureCalendarListener {
		void setCurWeek(int year, int month, int day);

		void backToCultureWeekCalendar(boolean initSuccess);
	}

	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	/**
	 * All twelve zero-based months, boxed so Arrays.asList yields a List<Integer>; an int[] would
	 * yield a one-element list holding the array.
	 */
	private static final Integer[] MONTHS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

	/**
	 * A null day list for a month means that month has not been loaded yet.
	 */
	private final CalendarData data = new CalendarData();
	private OnBackToCultureCalendarListener listener;
	private CalendarGrid calendarGrid;
	private TextView tvMonth;
	private View btnPreMonth;
	private View btnNextMonth;
	private int year;
	private int month;
	private int day;
	/**
	 * Becomes true after the first successful load and then stays true; it is handed on when a day
	 * is tapped.
	 */
	private boolean initSuccess;

	/**
	 * The date goes into the arguments so it survives the fragment being recreated; onCreateView
	 * reads it back.
	 */
	public static DayCalendarFragment newInstance(int year, int month, int day) {
		DayCalendarFragment fragment = new DayCalendarFragment();
		Bundle args = new Bundle();
		args.putInt(YEAR, year);
		args.putInt(MONTH, month);
		args.putInt(DAY, day);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnBackToCultureCalendarListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_day_calendar, container, false);
		tvMonth = (TextView) view.findViewById(R.id.tvMonth);
		btnPreMonth = view.findViewById(R.id.btnPreMonth);
		btnPreMonth.setOnClickListener(this);
		btnNextMonth = view.findViewById(R.id.btnNextMonth);
		btnNextMonth.setOnClickListener(this);
		calendarGrid = (CalendarGrid) view.findViewById(R.id.calendarGrid);
		calendarGrid.setOnCellTouchListener(this);
		Bundle args = getArguments();
		// Comes after the views are found, because setSelectDate draws into them.
		setSelectDate(args.getInt(YEAR), args.getInt(MONTH), args.getInt(DAY));
		return view;
	}

	public void setSelectDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// For a year Y the list is Y-1, Y and Y+1, and each is given all twelve months.
		data.initYearList(Arrays.asList(year - 1, year, year + 1));
		for (int y : data.getYearListI())
			data.setMonthList(y, Arrays.asList(MONTHS));
		// A new helper starts at the chosen year and month, dropping any earlier paging.
		calendarGrid.setmHelper(new MyMonthDisplayHelper(year, month, data));
		showMonth();
	}

	private void showMonth() {
		// Read from the grid rather than the fields, because after paging the shown month differs
		// from the selected date.
		int y = calendarGrid.getYear();
		int m = calendarGrid.getMonth();
		tvMonth.setText(getString(R.string.calendar_month, y, m + 1));
		// A negative query result means there is no such month. A button is enabled when the grid
		// has a neighbouring month in this year or a neighbouring year.
		btnPreMonth.setEnabled(calendarGrid.queryPreviousMonth() >= 0 || calendarGrid.queryPreviousYear() >= 0);
		btnNextMonth.setEnabled(calendarGrid.queryNextMonth() >= 0 || calendarGrid.queryNextYear() >= 0);
		calendarGrid.reFresh(m);
		// Marks the selected date whichever month is shown.
		calendarGrid.setSelectDay(year, month, day);
		// Once a list is stored, the month is not fetched again. A failed load stores nothing, so
		// showing the month again retries.
		if (data.getDayRangeList(y, m) == null)
			new LoadDaysTask().execute(y, m);
	}

	@Override
	public void onClick(View v) {
		// previousMonth or nextMonth moves the grid; showMonth runs only when the grid reports a
		// move.
		if (v == btnPreMonth ? calendarGrid.previousMonth() : calendarGrid.nextMonth())
			showMonth();
	}

	@Override
	public void onTouch(Cell cell) {
		listener.setCurWeek(cell.getmYear(), cell.getmMonth(), cell.getDayOfMonth());
		listener.backToCultureWeekCalendar(initSuccess);
	}

	/**
	 * Loads which days of a month have events, kept only if the grid still shows that month.
	 */
	private class LoadDaysTask extends MyAsyncTask<Integer, Void, Boolean> {
		/**
		 * Kept so onPostExecute can tell whether the grid still shows this month.
		 */
		private int y;
		private int m;
		private final ArrayList<Integer> days = new ArrayList<Integer>();

		@Override
		protected Boolean doInBackground(Integer... params) {
			y = params[0];
			m = params[1];
			Calendar first = Calendar.getInstance();
			// The first day of month m; getActualMaximum then gives its last day, for example 31
			// for m 0 and 28 or 29 for m 1.
			first.set(y, m, 1);
			Calendar last = (Calendar) first.clone();
			last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Both ends go in as %tF strings, so the query spans the whole month.
			return JsonParser.getDayofMouth(String.format(Locale.CHINA, WenHuaTongInterface.WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE,
					String.format(Locale.CHINA, "%tF", first), String.format(Locale.CHINA, "%tF", last)), days);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The answer is dropped if the fragment is detached or the grid has been paged to
			// another month.
			if (getActivity() == null || calendarGrid.getYear() != y || calendarGrid.getMonth() != m)
				return;
			if (!success) {
				ToastManager.showNoNetWorkMessage(getActivity());
				return;
			}
			initSuccess = true;
			// Storing the list before showMonth lets it draw the marks and skip a second load.
			data.setMonthRange(y, m, days);
			showMonth();
		}
	}
}
