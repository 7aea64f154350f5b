/*
 * Payment callback whose final notifyResult forwards the bill or error to onResult, which
 * subclasses implement.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.MLCallback;
import com.maxleap.exception.MLException;

public abstract class PayCallback extends MLCallback<String> {
    public final void notifyResult(String bill, MLException e) {
        onResult(bill, e);
    }

    public abstract void onResult(String bill, MLException e);
}
