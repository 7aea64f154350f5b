package com.ixdelin.mobile.module.feed.utils;

/**
 * Counts of likes, comments and favorites as shown on the feed: as they are below 10,000, then in
 * ten thousands with one decimal ("1.2w").
 */
public class CountFormatter {

    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.US, "%.1fw", count / 10000f);
    }
}
