/*
 * Each data list is ordered and searched with indexOf, so a year or month that is absent gives
 * index -1.
 */
package com.gartetor.scholarship.widget;

import android.util.MonthDisplayHelper;

import java.util.List;

/**
 * The month arithmetic of a CalendarGrid (weeks from Sunday, months from 0 as in Calendar) for
 * the month under the CalendarData cursor. The steps move the shown month and the cursor together
 * through the months the data holds, on over the year ends; the queries only look, answering as
 * CalendarData does at the ends (-1 for no earlier month or year, -2 for no later month, -1 for
 * no later year).
 */
public class MyMonthDisplayHelper extends MonthDisplayHelper {

	private CalendarData data;

	/**
	 * Shows the month and puts the data's cursor on it; the data must hold that month.
	 */
	public MyMonthDisplayHelper(int year, int month, CalendarData data) {
		super(year, month);
		this.data = data;
		moveTo(year, month);
	}

	/**
	 * Leaves data null, so every method that reads the data throws until a subclass overrides
	 * years, months, setDate and hasData.
	 */
	protected MyMonthDisplayHelper(int year, int month) {
		super(year, month);
	}

	public boolean hasData(int day) {
		return data.hasData(day);
	}

	protected List<Integer> years() {
		return data.getYearListI();
	}

	protected List<Integer> months(int year) {
		return data.getMonthListI(year);
	}

	protected boolean setDate(int yearIndex, int monthIndex) {
		return data.setDate(yearIndex, monthIndex);
	}

	public boolean nextMonthL() {
		return step(1);
	}

	public boolean previousMonthL() {
		return step(-1);
	}

	public int queryNextMonthL() {
		return monthBeside(1, -2);
	}

	public int queryPreviousMonthL() {
		return monthBeside(-1, -1);
	}

	public int queryNextYearL() {
		return yearBeside(1);
	}

	public int queryPreviousYearL() {
		return yearBeside(-1);
	}

	/**
	 * Shows the month and puts the cursor on it; false, moving nothing, when the data lacks it.
	 */
	protected boolean moveTo(int year, int month) {
		List<Integer> months = months(year);
		// The cursor moves first; only when setDate accepts both indexes is the displayed month
		// walked to match. A month that is absent is passed as index -1.
		if (!setDate(years().indexOf(year), months == null ? -1 : months.indexOf(month)))
			return false;
		// year × 12 + month orders months across years. Walking from November 2013 (24166) to
		// February 2014 (24169) takes three nextMonth calls.
		while (getYear() * 12 + getMonth() < year * 12 + month)
			nextMonth();
		while (getYear() * 12 + getMonth() > year * 12 + month)
			previousMonth();
		return true;
	}

	/**
	 * The month beside this one in its year, else the first (or last) month of the year beside.
	 */
	private boolean step(int dir) {
		int year = getYear();
		// -1 as the fallback marks "no neighbour in this year", which sends the search to the
		// adjacent year.
		int month = monthBeside(dir, -1);
		if (month < 0) {
			year = yearBeside(dir);
			List<Integer> months = year < 0 ? null : months(year);
			if (months == null || months.isEmpty())
				return false;
			// Moving forward lands on the next year's first listed month, moving back on the
			// previous year's last one.
			month = months.get(dir > 0 ? 0 : months.size() - 1);
		}
		return moveTo(year, month);
	}

	private int monthBeside(int dir, int none) {
		List<Integer> months = months(getYear());
		int i = months == null ? -1 : months.indexOf(getMonth()) + dir;
		// With no month list, i is -1 and the first test fails, so months.size() is never called
		// on null.
		return i >= 0 && i < months.size() ? months.get(i) : none;
	}

	private int yearBeside(int dir) {
		List<Integer> years = years();
		int i = years.indexOf(getYear()) + dir;
		return i >= 0 && i < years.size() ? years.get(i) : -1;
	}
}
