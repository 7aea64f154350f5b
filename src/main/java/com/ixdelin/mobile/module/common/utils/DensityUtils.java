package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Size conversions.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
