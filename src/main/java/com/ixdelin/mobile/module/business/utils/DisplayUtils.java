package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

/**
 * Dimension conversions under the name the product lists and the knowledge pay result use.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}
