package com.calvolia.lcdui.calendar.datepicker;

import java.util.Calendar;

/**
 * Month arithmetic of the calendar views. Months count from 0 (January) as in Calendar.
 */
public class CalendarUtils {

	public static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The weekday of the month's first day, 1 (Sunday) to 7 (Saturday). */
	public static int getFirstDayOfWeek(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
}
