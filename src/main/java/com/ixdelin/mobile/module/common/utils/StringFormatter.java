package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Fills a string resource with arguments; a number with no fraction shows without ".0"
 * (a discount of 8.0 shows as 8).
 */
public class StringFormatter {

    public static String format(Context context, int resId, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            boolean whole = (arg instanceof Float || arg instanceof Double) && ((Number) arg).doubleValue() == Math.floor(((Number) arg).doubleValue());
            values[i] = whole ? String.valueOf(((Number) arg).longValue()) : String.valueOf(arg);
        }
        return context.getString(resId, values);
    }

    /**
     * A name shown anonymously: its first and last character around "***" ("Li Lei" is "L***i");
     * one character becomes that character and "***".
     */
    public static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return "***";
        }
        return name.length() == 1 ? name + "***" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }

    public static String anonymize(String name) {
        return maskName(name);
    }
}
