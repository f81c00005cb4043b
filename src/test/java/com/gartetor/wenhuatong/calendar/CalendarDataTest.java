/*
 * Plain JUnit check, with no Android runtime, that this package's CalendarData reports no data for
 * an empty year list. It also gives null day lists both for a listed year without ranges and for
 * an unlisted year.
 */
package com.gartetor.wenhuatong.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CalendarDataTest {

	@Test
	public void yearsAndMonthsNotLoadedHaveNoData() {
		CalendarData data = new CalendarData();
		data.initYearList(new ArrayList<Integer>());
		assertFalse(data.hasData(1));
		data.initYearList(Arrays.asList(2026));
		assertNull(data.getDayRangeList(2026, 0));
		assertNull(data.getDayRangeList(2025, 0));
	}
}
