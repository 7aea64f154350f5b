package com.ixdelin.mobile.module.common.utils;

import android.content.res.Resources;

/**
 * Sizes for image transformations (corner radii), from dp to pixels of this screen.
 */
public class ImageTransformUtils {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
