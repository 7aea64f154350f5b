/*
 * App Startup initializer that creates a GiftImageInit and runs it. Unlike the other initializers
 * in this package, it writes no log line, and it declares no dependencies.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class GiftImageInitializer implements Initializer<GiftImageInit> {

    @Override
    public GiftImageInit create(@NonNull Context context) {
        GiftImageInit giftImageInit = new GiftImageInit();
        giftImageInit.init(context);
        return giftImageInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
