/*
 * Picks the status bar helper by API level. Lollipop and newer use LollipopStatusBar with the
 * isSetting flag, KitKat uses KitKatStatusBar, which ignores that flag, and older versions are
 * left untouched.
 */
package com.ixdelin.mobile.module.common.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtils {

    public static void setStatusBarStyle(Activity activity, boolean isSetting) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LollipopStatusBar.setStatusBar(activity, isSetting);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KitKatStatusBar.setStatusBar(activity);
        }
    }
}
