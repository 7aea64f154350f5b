package com.ixdelin.mobile.module.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Push messages. No vendor push service is part of this build; init() prepares the notification
 * channel ("push") that push messages are shown in, from Android 8 on.
 */
public class PushUtils {

    public static final String CHANNEL_ID = "push";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        ChannelNameProvider.getChannelName(context), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
