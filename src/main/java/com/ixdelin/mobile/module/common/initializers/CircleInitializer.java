/*
 * App Startup initializer that logs a line, then creates a CircleInit and runs it. It lists no
 * dependencies, so nothing here orders it before or after the MaxLeap setup.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class CircleInitializer implements Initializer<CircleInit> {

    @Override
    public CircleInit create(@NonNull Context context) {
        ToastUtils2.info("CircleInitializer 初始化");
        CircleInit circleInit = new CircleInit();
        circleInit.init(context);
        return circleInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
