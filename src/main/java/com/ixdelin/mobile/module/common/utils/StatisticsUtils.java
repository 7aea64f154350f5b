package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Usage counts kept in the preferences file "statistics": how often the main screen was opened,
 * and when first and last.
 */
public class StatisticsUtils {

    private static final String FILE = "statistics";

    public static void init(Context context) {
        long now = System.currentTimeMillis();
        long count = PrefUtil.getLong(context, FILE, "launchCount", 0L) + 1;
        PrefUtil.putLong(context, FILE, "launchCount", count);
        if (PrefUtil.getLong(context, FILE, "firstLaunchAt", 0L) == 0L) {
            PrefUtil.putLong(context, FILE, "firstLaunchAt", now);
        }
        PrefUtil.putLong(context, FILE, "lastLaunchAt", now);
        DebugLog.log("launch #" + count);
    }
}
