/*
 * App Startup initializer that logs through ToastUtils2.info, then creates a PayInit and runs it.
 * It declares no dependencies, so its position in the startup order is left to the framework.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class PayInitializer implements Initializer<PayInit> {

    @Override
    public PayInit create(@NonNull Context context) {
        ToastUtils2.info("PayInitializer 初始化");
        PayInit payInit = new PayInit();
        payInit.init(context);
        return payInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
