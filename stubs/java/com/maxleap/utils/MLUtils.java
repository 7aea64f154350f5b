// Stand-in for the MaxLeap SDK (not served): the SDK's date text (ISO 8601 in UTC, as its REST records carry it) to a Date.
package com.maxleap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MLUtils {

    /** "2026-12-15T08:30:00.000Z" to its Date; null when the text is no such date. */
    public static Date stringToDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
