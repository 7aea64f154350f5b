/*
 * App Startup initializer that logs, then creates an X5Init and runs it. It declares no
 * dependencies, so it may run before or after any other initializer in this package.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class X5Initializer implements Initializer<X5Init> {

    @Override
    public X5Init create(@NonNull Context context) {
        ToastUtils2.info("X5Initializer 初始化");
        X5Init x5Init = new X5Init();
        x5Init.init(context);
        return x5Init;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
