/*
 * Supplies the base month helper's hooks from a CalendarData: which years and months exist, which
 * days have data, and how to select a date. The base class does the grid arithmetic.
 */
package com.gartetor.wenhuatong.calendar;

import java.util.List;

/**
 * The scholarship grid's month arithmetic over this package's CalendarData and its cursor.
 */
public class MyMonthDisplayHelper extends com.gartetor.scholarship.widget.MyMonthDisplayHelper {

	private CalendarData data;

	public MyMonthDisplayHelper(int year, int month, CalendarData data) {
		super(year, month);
		this.data = data;
		// Called only once data is set, because every override here reads data.
		moveTo(year, month);
	}

	@Override
	public boolean hasData(int day) {
		return data.hasData(day);
	}

	@Override
	protected List<Integer> years() {
		return data.getYearListI();
	}

	@Override
	protected List<Integer> months(int year) {
		return data.getMonthListI(year);
	}

	@Override
	protected boolean setDate(int yearIndex, int monthIndex) {
		// Passes indexes into the years and months lists, not calendar values.
		return data.setDate(yearIndex, monthIndex);
	}
}
