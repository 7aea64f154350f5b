package com.ixdelin.mobile.module.business.utils;

import android.widget.TextView;

/**
 * Looks of the mall's views that follow the page (e.g. a toolbar search box over a picture or a
 * plain bar).
 */
public class ViewStyleUtils {

    /** The search box's hint colour and background, both resources. */
    public static void applySearchStyle(TextView searchView, int hintColorRes, int backgroundRes) {
        searchView.setHintTextColor(searchView.getResources().getColor(hintColorRes));
        searchView.setBackgroundResource(backgroundRes);
    }
}
