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

    /**
     * Logs the method that called it.
     */
    public static void trace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(caller.getClassName() + "." + caller.getMethodName());
    }

    /**
     * Logs the method that called it.
     */
    public static void log() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(caller.getClassName() + "." + caller.getMethodName());
    }

    public static void logTrace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(caller.getClassName() + "." + caller.getMethodName());
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void info(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    /**
     * Marks that the page that called it let go of its resources.
     */
    public static void release() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        debug(caller.getClassName() + " released");
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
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

    /** Called once messages were marked read: clears the message badges. */
    public static void clear() {
        MessageBadgeUtil.clear();
    }
}
