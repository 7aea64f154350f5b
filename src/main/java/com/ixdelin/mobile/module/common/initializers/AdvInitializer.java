/*
 * App Startup initializer that logs through ToastUtils2.info, then creates an AdvInit and runs it.
 * Its empty dependency list leaves its order among the other initializers to the startup
 * framework.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class AdvInitializer implements Initializer<AdvInit> {

    @Override
    public AdvInit create(@NonNull Context context) {
        ToastUtils2.info("AdvInitializer 初始化");
        AdvInit advInit = new AdvInit();
        advInit.init(context);
        return advInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
