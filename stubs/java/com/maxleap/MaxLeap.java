// Stand-in for the MaxLeap SDK (not served): records the app's MaxLeap options. There is no MaxLeap cloud here; the
// app's own REST calls go to its API server through Retrofit.
package com.maxleap;

import android.content.Context;

public class MaxLeap {

    private static Context applicationContext;
    private static Options options;

    public static class Options {
        public String appId;
        public String clientKey;
        public String serverRegion;
        public int apiTimeout;
        public boolean analyticsEnable;
        public int autoTrackStrategy;
        public boolean enableMaxleapPush;
    }

    public static void initialize(Context context, Options options) {
        applicationContext = context.getApplicationContext();
        MaxLeap.options = options;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    /** android.util.Log levels; at 3 (DEBUG) and above request logs are left out. */
    public static int getLogLevel() {
        return android.util.Log.ERROR;
    }
}
