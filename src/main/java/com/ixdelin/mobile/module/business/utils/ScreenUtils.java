package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.DensityUtils;

/**
 * Screen sizes for the mall screens.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
