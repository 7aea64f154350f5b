/*
 * Each helper opens the named preferences file in private mode, reads or edits one key, and
 * returns. Several methods are only aliases that forward to the basic get and put pairs. The file
 * also holds an unrelated check of whether an activity can still show a dialog.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a named SharedPreferences file: (context, file, key). Writes use
 * apply(), so they are visible to later reads at once and reach the disk in the background.
 */
public class PrefUtil {

    /**
     * The file is looked up on every call rather than kept in a field. The platform hands back the
     * same instance for a name within a process, so repeating the lookup costs little.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        // Returns defValue when the key is absent. The platform throws ClassCastException when the
        // key holds a value of another type, such as a boolean.
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * Forwards to putString unchanged.
     */
    public static void save(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /**
     * Removing a missing key does nothing; after removal every getter returns the caller's
     * default.
     */
    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    public static String getPrefString(Context context, String file, String key, String defValue) {
        return getString(context, file, key, defValue);
    }

    public static boolean getPrefBoolean(Context context, String file, String key, boolean defValue) {
        return getBoolean(context, file, key, defValue);
    }

    /**
     * getFlag and setFlag are boolean aliases over the same file and key, so a flag set here reads
     * back through getBoolean or getPrefBoolean as well.
     */
    public static boolean getFlag(Context context, String file, String key, boolean defValue) {
        return getBoolean(context, file, key, defValue);
    }

    public static void setFlag(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    /**
     * Whether the activity is gone or going, so that no dialog may be shown on it.
     */
    public static boolean isActivityFinishing(android.app.Activity activity) {
        // A null activity counts as finishing, so callers can skip a dialog without their own null
        // check. isDestroyed also covers the window after onDestroy, when isFinishing may already
        // have been reset.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
