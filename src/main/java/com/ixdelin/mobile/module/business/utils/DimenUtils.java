package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

/**
 * Dimension conversions under the name the pay-result screen uses.
 */
public class DimenUtils {

    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
