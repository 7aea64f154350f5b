package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tianma.yigou.R;

/**
 * The theme look of buttons: the theme colour as background, with rounded corners.
 */
public class ViewStyleUtils {

    /**
     * The theme colour behind the view; alpha (0-255) makes it lighter.
     */
    public static void tintBackground(Context context, View view, int alpha) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.color_primary));
        background.setAlpha(alpha);
        view.setBackground(background);
    }

    public static void setRoundCorner(View view) {
        if (view.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground()).setCornerRadius(DensityUtils.dpToPx(view.getContext(), 4));
        }
    }

    /**
     * The theme colour with corners of radiusDp; variant 1 is the lighter (secondary) button.
     */
    public static void applyRoundStyle(Context context, View view, int radiusDp, int variant) {
        tintBackground(context, view, variant == 1 ? 160 : 255);
        ((GradientDrawable) view.getBackground()).setCornerRadius(DensityUtils.dpToPx(context, radiusDp));
    }

    /**
     * Rounds the corners of the view's theme background.
     */
    public static void applyStyle(View view) {
        setRoundCorner(view);
    }

    public static void applyBackground(Context context, View view) {
        tintBackground(context, view, 255);
    }
}
