package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Location helpers.
 */
public class LocationUtils {

    /**
     * Chinese addresses are written province first; other locales the other way round.
     */
    public static boolean isChineseLocale(Context context) {
        return LocaleUtils.getLocaleType(context) == 0;
    }
}
