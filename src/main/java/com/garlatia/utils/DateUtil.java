/*
 * Formats seconds and the phone's time zone, and reads the current hour and minute.
 */
package com.garlatia.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	public static String secondToTime(int sec) {
		// Seconds are dropped and hours are not wrapped: 3725 gives 01:02.
		return String.format(Locale.US, "%02d:%02d", sec / 3600, sec % 3600 / 60);
	}

	public static int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/** Phone time zone as GMT+hh:mm / GMT-hh:mm. */
	public static String getCurrentTimeZone() {
		// Offset at this moment, summer time included, in minutes; -330 gives GMT-05:30.
		int min = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format(Locale.US, "GMT%c%02d:%02d", min < 0 ? '-' : '+', Math.abs(min) / 60, Math.abs(min) % 60);
	}
}
