package com.ixdelin.mobile.module.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per second, so a double tap does not act twice.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 1000;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= INTERVAL_MS) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
