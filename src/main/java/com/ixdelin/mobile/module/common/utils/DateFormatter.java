package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Times as the app writes them.
 */
public class DateFormatter {

    /**
     * A time left, as hours:minutes:seconds ("05:03:09").
     */
    public static String formatDuration(Context context, long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Opening days and hours on one line, e.g. "Mon-Fri 09:00-21:00"; a missing part is left out. */
    public static String formatOpenTime(Context context, String openDate, String openTime) {
        return ((openDate == null ? "" : openDate) + " " + (openTime == null ? "" : openTime)).trim();
    }

    /** A time in milliseconds written with a SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss". */
    public static String format(long millis, String pattern) {
        return new java.text.SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** A time written with pattern from, rewritten with pattern to; the text as it is when it does not parse. */
    public static String format(String time, String from, String to) {
        try {
            java.util.Date date = new java.text.SimpleDateFormat(from, Locale.getDefault()).parse(time);
            return new java.text.SimpleDateFormat(to, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return time;
        }
    }
}
