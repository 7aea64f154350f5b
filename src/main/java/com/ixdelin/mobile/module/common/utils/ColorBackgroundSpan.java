package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.style.BackgroundColorSpan;

/**
 * A background colour given as a colour resource.
 */
public class ColorBackgroundSpan extends BackgroundColorSpan {

    public ColorBackgroundSpan(Context context, int colorRes) {
        super(context.getResources().getColor(colorRes));
    }
}
