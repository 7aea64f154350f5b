package com.ixdelin.mobile.module.common.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.ixdelin.mobile.module.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Page views: how long each screen was in front, written to the debug log ("page Name 1234ms").
 * No analytics service is part of this build; tracking starts with init(), after privacy consent.
 */
public class PageTracker {

    private static boolean enabled;
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static void init(Context context) {
        enabled = true;
        DebugLog.log("page tracking on for " + context.getPackageName());
    }

    public static void onResume(Activity activity) {
        if (enabled) {
            resumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
        }
    }

    public static void onPause(Activity activity) {
        Long start = resumedAt.remove(activity.getClass().getName());
        if (enabled && start != null) {
            DebugLog.log("page " + activity.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
