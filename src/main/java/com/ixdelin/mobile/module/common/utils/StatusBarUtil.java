package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tianma.yigou.R;

/**
 * Status bar colouring. A coloured bar is marked by a status-bar-high view with id
 * STATUS_BAR_VIEW_ID at the top of the window's decor, which screens look up to know that the
 * status bar was set up.
 */
public class StatusBarUtil {

    public static final int STATUS_BAR_VIEW_ID = R.id.statusbarutil_fake_status_bar_view;
    public static final int STATUS_BAR_ID = STATUS_BAR_VIEW_ID;

    /**
     * The status bar height in pixels, from the system dimension (24dp when it is missing).
     */
    public static int getHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return DensityUtils.dpToPx(context, 24);
    }

    /**
     * Colours the status bar of a drawer screen with color darkened by alpha (0 keeps the colour,
     * 255 gives black).
     */
    public static void setupDrawer(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        int barColor = darken(color, alpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
        }
        drawerLayout.setStatusBarBackgroundColor(barColor);

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View barView = decorView.findViewById(STATUS_BAR_VIEW_ID);
        if (barView == null) {
            barView = new View(activity);
            barView.setId(STATUS_BAR_VIEW_ID);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight(activity));
            params.gravity = Gravity.TOP;
            decorView.addView(barView, params);
        }
        barView.setBackgroundColor(barColor);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.rgb(red, green, blue);
    }

    public static int getStatusBarHeight(Context context) {
        return getHeight(context);
    }

    /**
     * Lets the screen draw under a status bar of color at the given alpha (0 transparent, 255
     * opaque), and moves the toolbar below it.
     */
    public static void setStatusBarColor(Activity activity, int alpha, int color, View toolbar) {
        setStatusBarAlpha(activity, alpha, color, toolbar);
    }

    public static void setStatusBarAlpha(Activity activity, int alpha, int color, View toolbar) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (toolbar != null) {
            toolbar.setPadding(toolbar.getPaddingLeft(), getHeight(activity), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }
}
