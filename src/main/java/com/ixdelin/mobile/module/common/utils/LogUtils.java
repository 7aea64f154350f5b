package com.ixdelin.mobile.module.common.utils;

import android.util.Log;

/**
 * Debug log lines under the tag "LogUtils".
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }
}
