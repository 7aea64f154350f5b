package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Titles of the module screens' nav bars. Each module has a bool (hide the title), the text of its
 * main-screen tab and the text of its nav bar; the nav bar text is used, or the tab text when the
 * nav bar text is empty.
 */
public class NavBarUtils {

    public static String getNavTitle(Activity activity, int tabTitleRes, int navTitleRes) {
        String title = activity.getString(navTitleRes);
        return TextUtils.isEmpty(title) ? activity.getString(tabTitleRes) : title;
    }

    public static void setNavTitle(Activity activity, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        if (activity == null || titleView == null) {
            return;
        }
        boolean hidden = activity.getResources().getBoolean(hiddenRes);
        titleView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        titleView.setText(hidden ? "" : getNavTitle(activity, tabTitleRes, navTitleRes));
    }

    public static void setTitle(Activity activity, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setNavTitle(activity, titleView, hiddenRes, tabTitleRes, navTitleRes);
    }

    public static void setupNavTitle(Activity activity, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setNavTitle(activity, titleView, hiddenRes, tabTitleRes, navTitleRes);
    }

    /**
     * The same for a Toolbar's own title.
     */
    public static void setup(Activity activity, Toolbar toolbar, int hiddenRes, int tabTitleRes, int navTitleRes) {
        if (activity == null || toolbar == null) {
            return;
        }
        boolean hidden = activity.getResources().getBoolean(hiddenRes);
        toolbar.setTitle(hidden ? "" : getNavTitle(activity, tabTitleRes, navTitleRes));
    }
}
