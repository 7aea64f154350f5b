package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.view.View;

/**
 * The theme look of buttons (those of ViewStyleUtils).
 */
public class ButtonStyleUtils {

    public static void setCorners(Context context, View view, int radiusDp, int variant) {
        ViewStyleUtils.applyRoundStyle(context, view, radiusDp, variant);
    }

    public static void styleOutlined(View view) {
        ViewStyleUtils.applyStyle(view);
    }

    public static void styleFilled(Context context, View view) {
        ViewStyleUtils.applyBackground(context, view);
    }

    public static void setSolidStyle(View view) {
        styleFilled(view.getContext(), view);
    }

    public static void setOutlineStyle(View view) {
        styleOutlined(view);
    }
}
