package com.calvolia.lcdui;

import com.calvolia.config2.Strings;

/** The date orders DateTimeField.dateFormat may take. */
public class DateFormats {

	/** True for the year-month-day, day-month-year and month-day-year format names. */
	public static boolean isValid(String format) {
		return Strings.DATE_FORMAT_YMD.equals(format) || Strings.DATE_FORMAT_DMY.equals(format)
				|| Strings.DATE_FORMAT_MDY.equals(format);
	}
}
