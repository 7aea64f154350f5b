package com.tianma.yigou;

import com.bumptech.glide.request.target.ViewTarget;
import com.ixdelin.mobile.appmaker.AppMakerApplication;

import java.lang.reflect.Field;

/**
 * The app's Application as the host starts it. Robolectric runs every test's "process" in one
 * JVM, so library state that Android gives fresh to each process is reset first: Glide's view tag
 * id may be set once per process (CommonLibApp.onCreate sets it).
 */
public class HostApplication extends AppMakerApplication {

    @Override
    public void onCreate() {
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
