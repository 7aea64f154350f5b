package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * How long ago something happened, in words ("5 minutes ago", "yesterday").
 */
public class DateUtils {

    public static String getTimeAgo(Context context, long now, long time) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, now, android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
