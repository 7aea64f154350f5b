/*
 * Rounds dp times screen density to the nearest pixel: 2 dp at density 2.75 is 5.5, and adding 0.5
 * gives 6.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.builtin;

import android.content.Context;

/**
 * Sizes for the tab strips.
 */
public class UiUtil {

    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
