/*
 * Reads pixel sizes from the context's display metrics.
 */
package com.ixdelin.mobile.module.common.widget.bannerview.view.util;

import android.content.Context;

/**
 * Screen and view sizes in pixels.
 */
public class ViewDimensions {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * which gives 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
