package com.ixdelin.mobile.appmaker;

import android.app.Activity;

import androidx.startup.AppInitializer;

import com.ixdelin.mobile.module.common.AppStartup;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.initializers.ImageLoaderInitializer;
import com.ixdelin.mobile.module.common.initializers.PayInitializer;
import com.ixdelin.mobile.module.common.initializers.ZXingInitializer;
import com.ixdelin.mobile.module.common.utils.PushUtils;

/**
 * The generated app's Application. The image loader is ready before the privacy consent (the
 * splash may use it); the other SDKs start only after consent, through initSdks.
 */
public class AppMakerApplication extends CommonLibApp {

    @Override
    public void onCreate() {
        super.onCreate();
        AppStartup.init(this);
        AppInitializer.getInstance(this).initializeComponent(ImageLoaderInitializer.class);
    }

    /**
     * Called by LaunchActivity once the user agreed to the privacy terms.
     */
    public void initSdks() {
        AppInitializer.getInstance(this).initializeComponent(PayInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(ZXingInitializer.class);
    }

    public void initHuaweiPush(Activity activity) {
        PushUtils.init(activity);
    }
}
