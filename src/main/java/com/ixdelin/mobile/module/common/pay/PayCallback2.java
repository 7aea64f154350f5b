/*
 * Base for per-channel handlers of a bill request: PayRequest2.run calls onSuccess when the reply
 * code is zero and notifyFailure otherwise. Failures reach the PayCallback through
 * PayConfig.restWorker.postToMain.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.exception.MLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayCallback2 {

    protected void notifyFailure(final PayCallback listener, final String billId, final MLException exception) {
        PayConfig.restWorker.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.notifyResult(billId, exception);
            }
        });
    }

    protected void notifyCallback(PayCallback listener, String billId, MLException exception) {
        notifyFailure(listener, billId, exception);
    }

    /**
     * Runs on the thread that executed the request, and a JSONException or MLException thrown here
     * is reported by run() through notifyFailure.
     */
    public void onSuccess(PayRequest2 request, String billId, JSONObject result) throws JSONException, MLException {

    }
}
