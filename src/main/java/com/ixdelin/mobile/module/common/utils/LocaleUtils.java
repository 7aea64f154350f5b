package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app runs in, from its current configuration.
 */
public class LocaleUtils {

    /**
     * The ISO language code, e.g. "zh" or "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * 0 for Chinese, 1 for any other language (the platform's language type).
     */
    public static int getLocaleType(Context context) {
        return "zh".equals(getLanguage(context)) ? 0 : 1;
    }

    public static int getIndex(Context context) {
        return getLocaleType(context);
    }
}
