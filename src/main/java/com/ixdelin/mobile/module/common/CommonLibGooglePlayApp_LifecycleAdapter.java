/*
 * Routes lifecycle events to CommonLibGooglePlayApp: ON_STOP calls onAppBackgrounded and ON_START
 * calls onAppForegrounded, while every other event does nothing.
 */
package com.ixdelin.mobile.module.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * 生命周期 监测
 */
public class CommonLibGooglePlayApp_LifecycleAdapter implements GeneratedAdapter {

    final CommonLibGooglePlayApp app;

    CommonLibGooglePlayApp_LifecycleAdapter(CommonLibGooglePlayApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Neither app method handles ON_ANY, so the any-event pass returns at once.
        if(onAny) {
            return;
        }

        if(event == Lifecycle.Event.ON_STOP) {
            // With a logger, approveCall decides whether the method may run, so it is not called
            // twice for one event. Without a logger the method always runs.
            if(!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                this.app.onAppBackgrounded();
            }

        } else if(event == Lifecycle.Event.ON_START) {
            if(!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                this.app.onAppForegrounded();
            }

        }
    }
}
