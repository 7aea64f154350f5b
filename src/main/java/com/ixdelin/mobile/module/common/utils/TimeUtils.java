package com.ixdelin.mobile.module.common.utils;

/**
 * Spans of time as the app writes them.
 */
public class TimeUtils {

    /**
     * Minutes as "1 d 2 h 5 min", leaving out the parts that are 0.
     */
    public static String formatDuration(int minutes) {
        StringBuilder text = new StringBuilder();
        if (minutes >= 1440) {
            text.append(minutes / 1440).append(" d ");
        }
        if (minutes % 1440 >= 60) {
            text.append(minutes % 1440 / 60).append(" h ");
        }
        if (minutes % 60 > 0 || text.length() == 0) {
            text.append(minutes % 60).append(" min");
        }
        return text.toString().trim();
    }

    /** The current time, as the server's times are compared with it. */
    public static java.util.Date getServerDate() {
        return new java.util.Date();
    }
}
