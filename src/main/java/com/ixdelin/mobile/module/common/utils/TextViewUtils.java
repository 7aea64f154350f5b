package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * Text shown in chat-like rows. Messages may carry emoji codes such as "[smile]"; the app bundles
 * no emoji pictures, so the codes show as written. The app has no font of its own, so applyFont
 * leaves the system's typeface.
 */
public class TextViewUtils {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void applyFont(Context context) {
        init(context);
    }

    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }
}
