package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tianma.yigou.R;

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

    /**
     * A theme-colour outline with rounded corners around an unfilled background, in place of the
     * view's background.
     */
    public static void setOutlineStyle(View view) {
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(DensityUtils.dpToPx(view.getContext(), 1), view.getResources().getColor(R.color.color_primary));
        view.setBackground(outline);
        styleOutlined(view);
    }
}
