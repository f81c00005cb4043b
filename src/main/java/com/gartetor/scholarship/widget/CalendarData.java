/*
 * Keeps a navigable record of which years, months and days have data: a list of years, each
 * holding a list of months, each holding inclusive day ranges. Two cursors mark the current
 * position: locationY indexes the year list and each Year's locationM indexes its own month list.
 * The L-suffixed and offset methods move the cursors, while the query methods only read a
 * neighbour. Data is expected to arrive in order: initYearList first, then setMonthList for a
 * year, then setMonthRange for each month. hasData always answers for the month under the cursors,
 * not for an arbitrary date.
 */
package com.gartetor.scholarship.widget;

import java.util.ArrayList;
import java.util.List;

public class CalendarData {

	/**
	 * Years are kept in the order given to initYearList; locationY and the neighbour queries rely
	 * on that order.
	 */
	protected List<Year> yearList;
	protected int locationY;		// 当前年位置
	
	/**
	 * Each Year starts with a null month list, so getMonthList and getMonth return null for it
	 * until setMonthList or setMonthRange fills it.
	 */
	public void initYearList(List<Integer> yearListI){
		yearList = new ArrayList<Year>();
		Year year;
		
		for(int y : yearListI){
			year = new Year();
			year.year = y;
			year.monthList = null;
			yearList.add(year);
		}
		
		// The cursor starts on the last year, so an empty input leaves it at -1; thisYear guards
		// that case by returning null.
		locationY = yearList.size() - 1;
	}
	
	public List<Year> getYearList(){
		return yearList;
	}

	/**
	 * Returns null rather than an empty list when initYearList has not yet been called.
	 */
	public List<Integer> getYearListI(){
		
		List<Integer> resYearList = null;
		
		if (yearList == null)
			return resYearList;
		
		resYearList = new ArrayList<Integer>();
		
		for (Year y : yearList){
			resYearList.add(y.year);
		}
		
		return resYearList;
	}
	
	public List<Month> getMonthList(int year){

		for (Year y : yearList){
			if(y.year == year) return y.monthList; 
		}
		
		return null;
	}
	
	public List<Integer> getMonthListI(int year){
		
		List<Month> months = getMonthList(year);
		
		if(months == null) return null;
		
		List<Integer> monthList = new ArrayList<Integer>();
		for(Month m : months){
			monthList.add(m.month);
		}
		
		return monthList;
	}
	
	public List<Range> getDayRangeList(int year, int month){
		
		Month m = getMonth(year, month);
		
		if (m == null) return null;	
		return m.dayRanges;
	}

	/**
	 * Throws if locationY has been pushed out of range by the unchecked offset methods.
	 */
	public Year thisYear(){
		if (yearList.isEmpty()) return null;
		return yearList.get(locationY);
	}

	public Year getYear(int year) {
		for (Year y : yearList){
			if(y.year == year) return y;
		}
		return null;
	}
	
	public Month getMonth(int year, int month){
		Month m = null;
		
		Year y = getYear(year);
		if (y == null || y.monthList == null) return m;
		
		for (Month currentM : y.monthList){
			if(currentM.month == month) {
				m = currentM;
				break;
			}
		}
		return m;
	}
	
	/**
	 * Returns false when there is no current year, the current year has no months, or the month
	 * has no ranges.
	 */
	public boolean hasData(int day){
		boolean has = false;
		
		Year y = thisYear();
		if (y != null) {
			Month m = y.thisMonth();
			if (m != null){
				has = m.inRanges(day);
			}
		}

		return has;
	}
	

	/**
	 * The year must already exist in yearList. A missing month is appended at the end, and an
	 * existing month has its ranges replaced, not merged.
	 */
	public void setMonthRange(int year, int month, List<Integer> daysInMonth){
		

		Year y = getYear(year);
		
		if (y.monthList == null){
			y.monthList = new ArrayList<CalendarData.Month>();
			
			Month m = new Month();
			m.month = month;
			y.monthList.add(m);
			
			setMonthRange(m, daysInMonth);
			
		} else {
			
			Month resMonth = getMonth(year, month);
			
			if (resMonth == null){
				resMonth = new Month();
				resMonth.month = month;
				y.monthList.add(resMonth);
			}
			setMonthRange(resMonth, daysInMonth);
		}		
	}

	/**
	 * Collapses runs of consecutive day numbers, in list order, into inclusive ranges. For
	 * example, [3,4,5,9,10,15] gives 3-5, 9-10 and 15-15. An empty list leaves the month with an
	 * empty, non-null range list.
	 */
	public void setMonthRange(Month month, List<Integer> daysInMonth){
		
		month.dayRanges = new ArrayList<CalendarData.Range>();

		if (daysInMonth.size() == 0) return;

		if (daysInMonth.size() == 1) {

			Range r = new Range();
			r.start = daysInMonth.get(0);
			r.end = daysInMonth.get(0);
			month.dayRanges.add(r);

		} else {
			int start = 0;
			for (int i = 0; i < daysInMonth.size() - 1; i++) {

				// A gap closes the run that began at start. In the example, i=2 compares 5 with 9
				// and emits 3-5, and i=4 compares 10 with 15 and emits 9-10.
				if (daysInMonth.get(i) + 1 != daysInMonth.get(i + 1)) {

					Range r = new Range();
					r.start = daysInMonth.get(start);
					r.end = daysInMonth.get(i);
					month.dayRanges.add(r);

					start = i + 1;
				}
			}
			
			// The loop never closes the final run, so it is added here; in the example start=5
			// gives 15-15.
			Range r = new Range();
			r.start = daysInMonth.get(start);
			r.end = daysInMonth.get(daysInMonth.size() - 1);
			month.dayRanges.add(r);
		}
	}

	
	/**
	 * Replaces any earlier month list, so ranges already set for that year are discarded. A year
	 * not in yearList is silently ignored.
	 */
	public void setMonthList(int year, List<Integer> monthListI) {
		
		List<Month> months = new ArrayList<CalendarData.Month>();
		Month m;
		
		for (int month : monthListI){
			m = new Month();
			m.month = month;
			m.dayRanges = null;
			months.add(m);
		}
		
		for ( Year y : yearList){
			if(y.year == year) {
				y.monthList = months;
				y.locationM = y.monthList.size() - 1;		// 当前月位置
				break;
			}
		}
	}
	
	/**
	 * Steps back one year and moves its month cursor to the last month. Returns null and leaves
	 * the cursor unchanged at the first year.
	 */
	public Year previousYearL(){
		Year previousYear = null;
		
		if (locationY < 1 || yearList == null) return null;
		
		locationY--;
		previousYear = yearList.get(locationY);
		previousYear.gotoLastMonth();
		
		return previousYear ;
	}

	/**
	 * These offset methods move cursors without bounds checks, so callers must keep them in range
	 * before thisYear or thisMonth reads them.
	 */
	public void offsetPreviousMonth(){
		thisYear().locationM--;
	}

	public void offsetNextMonth(){
		thisYear().locationM++;
	}
	
	public void offsetPreviousYear(){
		locationY--;
	}

	public void offsetNextYear(){
		locationY++;
	}

	
	/**
	 * Steps forward one year and resets its month cursor to the first month; returns null at the
	 * last year.
	 */
	public Year nextYearL(){
		Year nextYear = null;
		
		if (yearList == null || locationY > yearList.size() - 2) return null;
		
		locationY ++;
		
		nextYear = yearList.get(locationY);
		nextYear.gotoFirstMonth();
		
		return nextYear;
	}
	
	/**
	 * Reads the neighbouring year without moving the cursor. Both queries return -1 when there is
	 * no neighbour.
	 */
	public int queryPreviousYear(){
		
		if (yearList == null || locationY < 1 ) return -1;
		
		return yearList.get(locationY - 1).year;
	}

	public int queryNextYear(){
		
		if (yearList == null || locationY > yearList.size() - 2 ) return -1;
		
		return yearList.get(locationY + 1).year;
	}
	
	/**
	 * Both positions are indexes, not year or month values. If the month index is invalid,
	 * locationY is restored, so a failed call changes nothing.
	 */
	public boolean setDate(int currentYearLocation,int currentMonthLocation){
		int oldY = locationY;
		
		if( yearList == null || currentYearLocation < 0 ||
			currentYearLocation >= yearList.size()) {
			return false;
		} 
		
		locationY = currentYearLocation;
		
		Year year = thisYear();
		
		if( year == null || year.monthList == null ||
			currentMonthLocation < 0 || currentMonthLocation >= year.monthList.size()){
			locationY = oldY;
			return false;
		}
		
		year.locationM = currentMonthLocation;
		return true;
	}

	
	
	/**
	 * Both ends are inclusive.
	 */
	class Range{
		public int start;
		public int end;
		
		public boolean inRange(int a){
			return a>=start && a<=end;
		}
	}
	
	class  Month{
		public int month;
		public List<Range> dayRanges;
		
		public boolean inRanges(int a){

			boolean in = false;

			if(dayRanges == null) return false;

			for (Range r : dayRanges) {

				if (r.inRange(a)) {
					in = true;
					break;
				}
			}

			return in;
		}
	}
	
	class Year{
		public int year;
		public List<Month> monthList;
		public int locationM;
		
		public List<Month> getMonthList() {
			return monthList;
		}
		
		public void setMonthList(List<Month> monthList) {
			this.monthList = monthList;
		}
		
		/**
		 * Returns -1 at the first month, while nextMonth returns -2 at the last, so callers can
		 * tell the two edges apart.
		 */
		public int previousMonth(){
			int rs = -1;
			if (locationM < 1 || monthList == null) return rs;
			
			locationM --;
			
			rs = monthList.get(locationM).month;
			
			return rs;
		}
		
		public int nextMonth(){
			int rs = -2;
			
			if (monthList == null || locationM > monthList.size() - 2) return rs;
			
			locationM ++;
			
			rs = monthList.get(locationM).month;
			
			return rs;
		}

		public int firstMonth(){

			int rs = -1;
			
			if (monthList != null && monthList.size() != 0)					
				rs = monthList.get(0).month;

			return rs;
		}
		public int lastMonth(){

			int rs = -2;
			
			if (monthList != null && monthList.size() != 0)					
				rs = monthList.get(monthList.size() - 1).month;
			return rs;
		}
		
		/**
		 * A null or empty month list resets the cursor to 0.
		 */
		public void gotoLastMonth(){
			if (monthList != null && monthList.size() != 0)					
				locationM = monthList.size() - 1;
			else
				locationM = 0;
		}

		public void gotoFirstMonth(){
			locationM = 0;
		}
		
		/**
		 * Throws if locationM is outside the list, which previousMonth and nextMonth themselves
		 * never allow.
		 */
		public Month thisMonth(){

			if (monthList == null || monthList.isEmpty()) return null;
			
			return monthList.get(locationM);
		}

		/**
		 * Same sentinels as the moving methods: -1 for no previous month and -2 for no next month.
		 */
		public int queryPreviousMonth(){

			if (monthList == null || locationM < 1 ) return -1;
			
			return monthList.get(locationM - 1).month;
		}

		public int queryNextMonth(){

			if (monthList == null || locationM > monthList.size() - 2 ) return -2;
			
			return monthList.get(locationM + 1).month;
		}
	}
}
