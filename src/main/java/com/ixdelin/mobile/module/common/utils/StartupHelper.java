package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * Measures the cold start: logs how long the process took from its start to the main screen.
 */
public class StartupHelper {

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long ms = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
            DebugLog.log(context.getClass().getSimpleName() + " ready " + ms + "ms after process start");
        }
    }
}
