/*
 * App Startup initializer that logs, builds an AddressDBInit and starts its update check. It
 * declares no dependencies.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class AddressDBInitializer implements Initializer<AddressDBInit> {

    @Override
    public AddressDBInit create(@NonNull Context context) {
        ToastUtils2.info("AddressDBInitializer 初始化");
        AddressDBInit addressDBInit = new AddressDBInit();
        // init returns as soon as the update-time request is sent, so the download and the save
        // finish after create has returned.
        addressDBInit.init(context);
        return addressDBInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
