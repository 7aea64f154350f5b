/*
 * App Startup initializer that logs through ToastUtils2.info, then creates a ZXingInit and runs
 * it. Its empty dependency list means it waits on no other initializer.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class ZXingInitializer implements Initializer<ZXingInit> {

    @Override
    public ZXingInit create(@NonNull Context context) {
        ToastUtils2.info("ZXingInitializer 初始化");
        ZXingInit zXingInit = new ZXingInit();
        zXingInit.init(context);
        return zXingInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
