package com.ixdelin.mobile.module.common.statusbar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * API 19–20: a translucent status bar, the most those versions offer.
 */
class KitKatStatusBar {

    static void setStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
