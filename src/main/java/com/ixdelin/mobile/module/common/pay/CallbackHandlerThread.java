/*
 * Background HandlerThread that hands out a Handler on its own looper and moves Runnables onto the
 * main thread through a Handler built on the main looper.
 */
package com.ixdelin.mobile.module.common.pay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class CallbackHandlerThread extends HandlerThread {
    private Handler workerHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallbackHandlerThread(String name) {
        super(name);
    }

    /**
     * Call start() first, because HandlerThread.getLooper returns null before the thread is
     * started.
     */
    public Handler createWorkerHandler() {
        this.workerHandler = new Handler(this.getLooper());
        return workerHandler;
    }

    public void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }


}
