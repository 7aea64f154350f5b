/*
 * App Startup initializer that logs, then creates a MaxLeapInit and runs it. Its empty dependency
 * list places no order between it and the CircleInitializer, which sets up its own server.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class MaxLeapInitializer implements Initializer<MaxLeapInit> {

    @Override
    public MaxLeapInit create(@NonNull Context context) {
        ToastUtils2.info("MaxLeapInitializer 初始化");
        MaxLeapInit maxLeapInit = new MaxLeapInit();
        maxLeapInit.init(context);
        return maxLeapInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
