/*
 * Forwards to ViewStyleUtils to give views the theme colour background and rounded corners.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.view.View;

/**
 * The theme look of dialog buttons (those of ViewStyleUtils).
 */
public class ViewHelper {

    /**
     * radiusDp is in dp; variant 1 gives the lighter button, any other value the full colour.
     */
    public static void setRoundCorner(Context context, View view, int radiusDp, int variant) {
        ViewStyleUtils.applyRoundStyle(context, view, radiusDp, variant);
    }

    public static void applyThemeColor(View view) {
        ViewStyleUtils.applyStyle(view);
    }

    public static void applyThemeBackground(Context context, View view) {
        ViewStyleUtils.applyBackground(context, view);
    }
}
