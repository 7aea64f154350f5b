package com.ixdelin.mobile.module.common.utils;

import android.util.Log;

/**
 * Log lines of the app under the tag "DebugLog".
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Marks the moment the app came back to the foreground.
     */
    public static void onForeground() {
        log("app foreground at " + System.currentTimeMillis());
    }

    public static void logForeground() {
        onForeground();
    }
}
