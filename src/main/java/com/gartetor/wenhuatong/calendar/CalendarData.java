/*
 * Keeps an index of which days hold data: a list of years, each with an optional list of months,
 * and each month with its days stored as inclusive ranges. Callers build the years with
 * initYearList, then fill months with setMonthList and day runs with setMonthRange. locationY in
 * this class and locationM in each Year act as a cursor that the query, step and setDate methods
 * read and move. hasData reports whether a day of the month under that cursor falls inside any
 * stored range.
 */
package com.gartetor.wenhuatong.calendar;

import java.util.ArrayList;
import java.util.List;

public class CalendarData {
    /**
     * Kept in the order given to initYearList; locationY indexes into it.
     */
    protected List<Year> yearList;
    /**
     * Cursor into yearList. setDate, previousYearL and nextYearL keep it within range, while the
     * offset methods change it by one directly.
     */
    protected int locationY; 

    /**
     * Rebuilds the year list with no months loaded and puts the cursor on the last year; an empty
     * list leaves locationY at -1.
     */
    public void initYearList(List<Integer> years) {
        yearList = new ArrayList<Year>();
        for (int y : years) {
            Year year = new Year();
            year.year = y;
            year.monthList = null;
            yearList.add(year);
        }
        locationY = yearList.size() - 1;
    }

    /**
     * Builds the list as above, but moves the cursor to index current only when that index is
     * valid; otherwise locationY keeps its previous value, e.g. current 5 with three years leaves
     * it unchanged.
     */
    public void initYearList(List<Integer> years, int current) {
        yearList = new ArrayList<Year>();
        for (int y : years) {
            Year year = new Year();
            year.year = y;
            year.monthList = null;
            yearList.add(year);
        }
        if (current > -1 && current < yearList.size())
            locationY = current;
    }

    public List<Year> getYearList() {
        return yearList;
    }

    /**
     * Returns just the year numbers in list order, or null before initYearList has run.
     */
    public List<Integer> getYearListI() {
        if (yearList == null)
            return null;
        List<Integer> result = new ArrayList<Integer>();
        for (Year y : yearList) {
            result.add(y.year);
        }
        return result;
    }

    /**
     * Linear search by year number; returns null both when the year is absent and when its months
     * have not been set.
     */
    public List<Month> getMonthList(int year) {
        for (Year y : yearList) {
            if (y.year == year) {
                return y.monthList;
            }
        }
        return null;
    }

    /**
     * Month numbers of the given year in stored order, or null wherever getMonthList gives null.
     */
    public List<Integer> getMonthListI(int year) {
        List<Month> months = getMonthList(year);
        if (months == null)
            return null;
        List<Integer> result = new ArrayList<Integer>();
        for (Month m : months) {
            result.add(m.month);
        }
        return result;
    }

    /**
     * Null when the year or month is unknown; a known month can still return null if setMonthRange
     * has not run for it.
     */
    public List<Range> getDayRangeList(int year, int month) {
        Month m = getMonth(year, month);
        if (m == null)
            return null;
        return m.dayRanges;
    }

    /**
     * Reads the year before the cursor without moving it; returns -1 at index 0 or when there is
     * no list.
     */
    public int queryPreviousYear() {
        if (yearList == null || locationY < 1)
            return -1;
        Year year = yearList.get(locationY - 1);
        return year.year;
    }

    public int queryNextYear() {
        // The test rejects the last index, e.g. with 3 years only indices 0 and 1 have a next
        // year.
        if (yearList == null || locationY > (yearList.size() - 2))
            return -1;
        Year year = yearList.get(locationY + 1);
        return year.year;
    }

    /**
     * Year under the cursor, or null when there are no years.
     */
    public Year thisYear() {
        if (yearList.isEmpty())
            return null;
        return yearList.get(locationY);
    }

    public Year getYear(int year) {
        for (Year y : this.yearList) {
            if (y.year == year) {
                return y;
            }
        }
        return null;
    }
    
    public Month getMonth(int year, int month) {
        Year y = getYear(year);
        if (y == null || y.monthList == null)
            return null;
        for (Month m : y.monthList) {
            if (m.month == month) {
                return m;
            }
        }
        return null;
    }

    /**
     * Uses the month picked by locationY and locationM, not a year or month argument; returns
     * false if either level is empty or day is outside every range.
     */
    public boolean hasData(int day) {
        boolean result = false;
        Year year = thisYear();
        if (year != null) {
            Month month = year.thisMonth();
            if (month != null) {
                result = month.inRanges(day);
            }
        }
        return result;
    }
    
    /**
     * The year must already be in yearList. Creates the month list or the month itself on first
     * use, appending new months at the end, then replaces that month's ranges from days.
     */
    public void setMonthRange(int year, int month, List<Integer> days) {
        Year y = getYear(year);
        if (y.monthList == null) {
            y.monthList = new ArrayList<Month>();
            Month newMonth = new Month();
            newMonth.month = month;
            y.monthList.add(newMonth);
            setMonthRange(newMonth, days);
        } else {
            Month m = getMonth(year, month);
            if(m == null) {
                m = new Month();
                m.month = month;
                y.monthList.add(m);
            }
            setMonthRange(m, days);
        }
    }

    /**
     * Collapses days into runs of consecutive numbers. Days are expected in ascending order
     * without duplicates, since only a step of exactly +1 continues a run. Example: [1,2,3,7,9,10]
     * gives 1-3, 7-7, 9-10. An empty list leaves an empty range list, so hasData finds nothing.
     */
    public void setMonthRange(Month month, List<Integer> days) {
        month.dayRanges = new ArrayList<Range>();
        if (days.size() != 0) {
            if(days.size() == 1) {
                Range r = new Range();
                r.start = days.get(0);
                r.end = days.get(0);
                month.dayRanges.add(r);
            } else {
            // start is the index where the current run began; each gap closes the run ending at i.
            int start = 0;
            for (int i = 0; i < days.size() - 1; i++) {
                if ((days.get(i) + 1) == days.get(i + 1))
                    continue;
                Range r = new Range();
                r.start = days.get(start);
                r.end = days.get(i);
                month.dayRanges.add(r);
                start = i + 1;
            }
            // The loop never closes the final run, so it is added here.
            Range r = new Range();
            r.start = days.get(start);
            r.end = days.get(days.size() - 1);
            month.dayRanges.add(r);
            }
        }
    }

    /**
     * Replaces the year's months with fresh ones whose day ranges are null; a year number not in
     * the list is ignored.
     */
    public void setMonthList(int year, List<Integer> monthList) {
        List<Month> months = new ArrayList<Month>();
        for (int month : monthList) {
            Month m = new Month();
            m.month = month;
            m.dayRanges = null;
            months.add(m);
        }
        for (Year y : yearList) {
            if (y.year == year) {
                y.monthList = months;
                // reset index of month to the last month
                y.locationM = y.monthList.size() - 1;
                break;
            }
        }
    }

    /**
     * Moves back one year and puts that year's month cursor on its last month, so stepping
     * backwards across a year boundary lands on the latest month; returns null at the first year.
     */
    public Year previousYearL() {
        if (locationY < 1 || yearList == null) {
            return null;
        }
        locationY--;
        Year year = yearList.get(locationY);
        year.gotoLastMonth();

        return year;
    }

    /**
     * Shifts the current year's month cursor by one; the caller must keep it inside monthList.
     */
    public void offsetPreviousMonth() {
        Year y = thisYear();
        y.locationM--;
    }

    public void offsetNextMonth() {
        Year y = thisYear();
        y.locationM++;
    }

    /**
     * Shifts locationY by one; the caller must keep it inside yearList.
     */
    public void offsetPreviousYear() {
        locationY--;
    }

    public void offsetNextYear() {
        locationY++;
    }

    /**
     * Advances one year and selects that year's first month; returns null at the last year.
     */
    public Year nextYearL() {
        if (yearList == null || locationY > (yearList.size() - 2)) {
            return null;
        }
        locationY++;
        Year year = yearList.get(locationY);
        year.gotoFirstMonth();

        return year;
    }

    /**
     * Takes list positions, not year or month numbers. If the month index is invalid for the
     * target year, locationY is restored, so a failed call leaves the cursor where it was.
     */
    public boolean setDate(int yearIndex, int monthIndex) {
        boolean result = false;
        if (yearList == null || yearIndex < 0 || yearIndex >= yearList.size())
            return result;

        int oldY = locationY;
        locationY = yearIndex;
        Year year = thisYear();
        if (year == null || year.monthList == null || monthIndex < 0
                || monthIndex >= year.monthList.size()) {
            locationY = oldY;
            return result;
        }
        year.locationM = monthIndex;
        result = true;
        return result;
    }

    /**
     * One year of the index with its own month cursor locationM.
     */
    class Year {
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
         * Steps the month cursor back and returns the new month number, or -1 at the first month.
         */
        public int previousMonth() {
            if (locationM < 1 || monthList == null) {
                return -1;
            }
            locationM--;
            Month month = monthList.get(locationM);
            return month.month;
        }

        /**
         * Steps forward and returns the new month number, or -2 (not -1) at the last month.
         */
        public int nextMonth() {
            if (monthList == null || locationM > (monthList.size() - 2)) {
                return -2;
            }

            locationM++;
            Month month = monthList.get(locationM);
            return month.month;
        }

        /**
         * firstMonth and lastMonth read without moving the cursor and return -1 and -2 for an
         * empty list.
         */
        public int firstMonth() {
            if (monthList == null || monthList.size() == 0)
                return -1;
            Month m = monthList.get(0);
            return m.month;
        }

        public int lastMonth() {
            if (monthList == null || monthList.size() == 0)
                return -2;
            Month m = monthList.get(monthList.size() - 1);
            return m.month;
        }

        /**
         * With no months the cursor falls back to 0.
         */
        public void gotoLastMonth() {
            if (monthList == null || monthList.size() == 0)
                locationM = 0;
            else
                locationM = monthList.size() - 1;
        }

        public void gotoFirstMonth() {
            locationM = 0;
        }

        public Month thisMonth() {
            if (monthList == null || monthList.isEmpty())
                return null;
            return monthList.get(locationM);
        }

        /**
         * Query forms of previousMonth and nextMonth: the same -1 and -2 results, with the cursor
         * left unchanged.
         */
        public int queryPreviousMonth() {
            if (monthList == null || locationM < 1)
                return -1;
            Month month = monthList.get(locationM - 1);
            return month.month;
        }

        public int queryNextMonth() {
            if (monthList == null || locationM > (monthList.size() - 2))
                return -2;
            Month month = monthList.get(locationM + 1);
            return month.month;
        }
    }

    class Month {
        public int month;
        public List<Range> dayRanges;

        /**
         * True when value lies in any range; null ranges mean the month has no data.
         */
        public boolean inRanges(int value) {
            boolean result = false;
            if (dayRanges != null) {
                for (Range r : dayRanges) {
                    if (r.inRange(value)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    class Range {
        public int start;
        public int end;

        /**
         * Inclusive at both ends, so a single-day range has start equal to end.
         */
        public boolean inRange(int value) {
            if (value >= start && value <= end)
                return true;
            return false;
        }
    }
}
