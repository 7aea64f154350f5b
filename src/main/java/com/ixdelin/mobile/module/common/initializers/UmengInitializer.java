/*
 * App Startup initializer that logs, then creates a UmengInit and runs it on the given context. It
 * returns an empty dependency list, so no other initializer is required to run before it.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class UmengInitializer implements Initializer<UmengInit> {

    @Override
    public UmengInit create(@NonNull Context context) {
        ToastUtils2.info("UmengInitializer 初始化");
        UmengInit umengInit = new UmengInit();
        umengInit.init(context);
        return umengInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
