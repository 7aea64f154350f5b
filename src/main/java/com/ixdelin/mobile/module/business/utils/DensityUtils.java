package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

/**
 * Size conversions for the mall screens (those of common.utils.DensityUtils).
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return com.ixdelin.mobile.module.common.utils.DensityUtils.dpToPx(context, dp);
    }

    /** The gap between product cards, in px of the given dp. */
    public static int getItemSpacing(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
