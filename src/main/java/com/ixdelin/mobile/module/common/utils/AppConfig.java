package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Build settings of the app. The platform server address comes from the string resource
 * api_base_url and is read when this class is first used, which is CommonLibApp.initNetwork()
 * during Application.onCreate (the application instance is set in attachBaseContext before that).
 * environment and envType: 100 online, 200 development, 300 UAT; runMode 100 is a release run.
 */
public class AppConfig {

    private static final int ENV_ONLINE = 100;

    public static String baseUrl;
    public static String defaultBaseUrl;
    public static String serverUrl;
    public static String hermesServer;
    public static int environment = ENV_ONLINE;
    public static int envType = ENV_ONLINE;
    public static int runMode = 100;
    public static boolean debugMode = false;

    static {
        Context context = CommonLibApp.getInstance();
        baseUrl = context.getString(R.string.api_base_url);
        defaultBaseUrl = baseUrl;
        // The MaxLeap SDK, Hermes and the IM client talk to the same platform server.
        serverUrl = baseUrl;
        hermesServer = baseUrl;
    }
}
