/*
 * App Startup initializer that logs through ToastUtils2.info, then creates an ImageLoaderInit and
 * runs it on the given context. Its empty dependency list means the framework may run it in any
 * order relative to the others.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class ImageLoaderInitializer implements Initializer<ImageLoaderInit> {

    @Override
    public ImageLoaderInit create(@NonNull Context context) {
        ToastUtils2.info("ImageLoaderInitializer 初始化");
        ImageLoaderInit imageLoaderInit = new ImageLoaderInit();
        imageLoaderInit.init(context);
        return imageLoaderInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
