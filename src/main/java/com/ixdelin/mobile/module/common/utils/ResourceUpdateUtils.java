package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * When to ask the platform for a newer resource pack.
 */
public class ResourceUpdateUtils {

    /**
     * Only while the device is online: offline the splash does not wait for an answer that cannot
     * come.
     */
    public static boolean shouldCheckUpdate(Context context) {
        return ChannelNameProvider.isNetworkConnected(context);
    }
}
