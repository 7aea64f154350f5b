/*
 * Sets the coloured, lighter or grey backgrounds of the buy buttons and rounds their corners.
 * Normal and alt backgrounds differ only in the third argument passed to
 * ViewStyleUtils.tintBackground (255 and 160). Because the disabled background is a new drawable,
 * call applyCornerRadius after it to keep rounded corners.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tianma.yigou.R;

/**
 * Backgrounds of the buy buttons: the theme colour (normal), a lighter one (alt), grey (disabled),
 * with rounded corners.
 */
public class ViewUtils {

    public static void applyCornerRadius(Context context, View view, int radiusDp) {
        // The cast below throws ClassCastException unless the background is a GradientDrawable, so
        // other backgrounds are first replaced through tintBackground.
        if (!(view.getBackground() instanceof GradientDrawable)) {
            ViewStyleUtils.tintBackground(context, view, 255);
        }
        ((GradientDrawable) view.getBackground()).setCornerRadius(DensityUtils.dpToPx(context, radiusDp));
    }

    public static void applyNormalBackground(Context context, View view) {
        ViewStyleUtils.tintBackground(context, view, 255);
    }

    public static void applyAltBackground(Context context, View view) {
        ViewStyleUtils.tintBackground(context, view, 160);
    }

    public static void applyDisabledBackground(View view) {
        // A new drawable carries no corner radius, so any rounding applied earlier is lost.
        GradientDrawable background = new GradientDrawable();
        background.setColor(view.getResources().getColor(R.color.normal_hint_color));
        view.setBackground(background);
    }
}
