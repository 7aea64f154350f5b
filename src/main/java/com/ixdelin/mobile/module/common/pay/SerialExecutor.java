/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread.
 */
package com.ixdelin.mobile.module.common.pay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SerialExecutor {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable command) {
        executor.execute(command);
    }

}
