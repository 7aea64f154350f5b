package com.ixdelin.mobile.module.common.init;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;

/**
 * What starts once the main screen is up: the instant-messaging client, which CommonLibApp starts
 * only for a signed-in member of a build with im, support, business or live.
 */
public class AppInitializer {

    public static void init(Context context) {
        CommonLibApp.getInstance().initIm();
    }
}
