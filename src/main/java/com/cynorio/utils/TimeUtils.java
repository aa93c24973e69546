/*
 * Converts between seconds, milliseconds and minutes, builds a new date or time formatter in the
 * default locale on each call, and compares two dates by calendar day in the default time zone,
 * ignoring the time of day.
 */
package com.cynorio.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time unit conversions and the app's date and time formats.
 */
public class TimeUtils {

    public static long secondsToMilliseconds(int seconds) {
        // The 1000L literal makes the multiplication long, so large inputs do not overflow int:
        // 3,000,000 s gives 3,000,000,000 ms, which is past Integer.MAX_VALUE.
        return seconds * 1000L;
    }

    public static long millisecondsToMinutes(long milliseconds) {
        // Integer division truncates toward zero, so 119,999 ms gives 1 minute.
        return milliseconds / 60000;
    }

    public static long millisecondsToSeconds(long milliseconds) {
        return milliseconds / 1000;
    }

    public static double secondsToMinutes(int seconds) {
        // Dividing by 60.0 keeps the fraction: 90 s gives 1.5.
        return seconds / 60.0;
    }

    public static DateFormat getTimeFormat() {
        // Each call returns a new SimpleDateFormat, so callers never share one; SimpleDateFormat
        // is not thread-safe.
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    /** True when the first date falls on a later calendar day than the second. */
    public static boolean isFirstDateAfter(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // The year must be compared first because DAY_OF_YEAR restarts each year: 2 January (day
        // 2) is after 31 December (day 365) of the year before.
        if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
            return a.get(Calendar.YEAR) > b.get(Calendar.YEAR);
        }
        // Two times on the same calendar day give false.
        return a.get(Calendar.DAY_OF_YEAR) > b.get(Calendar.DAY_OF_YEAR);
    }
}
