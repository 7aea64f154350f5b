// Stand-in for the MaxLeap SDK (not served): its log lines go to android.util.Log.
package com.maxleap;

import android.util.Log;

public class MLLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i("MaxLeap", msg);
    }
}
