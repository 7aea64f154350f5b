package com.ixdelin.mobile.module.business.utils;

import android.widget.TextView;

import com.tianma.yigou.R;

/**
 * Text styles of the mall screens.
 */
public class TextViewStyler {

    /**
     * The hint style of empty-list texts.
     */
    public static void applyStyle(TextView textView) {
        if (textView != null) {
            textView.setTextColor(textView.getResources().getColor(R.color.normal_hint_color));
        }
    }

    public static void apply(TextView textView) {
        applyStyle(textView);
    }
}
