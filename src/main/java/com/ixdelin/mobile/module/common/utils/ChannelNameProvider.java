/*
 * Reads facts about the app and device from the system: the app's label (serving as both channel
 * name and app name), its version, whether a package is installed or a network is connected, and
 * the device model and release. Nothing is cached; lookups that throw answer "", 0 or false.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The name of the app's notification channel, and whether the device is online.
 */
public class ChannelNameProvider {

    /**
     * The channel is named after the app, as the system shows it in the notification settings.
     */
    public static String getChannelName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can answer null, which counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, also offline; a network that exists but is not yet
        // connected answers false too.
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return getChannelName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceModel() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws when the package is not found, which lands in the catch as
            // false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
