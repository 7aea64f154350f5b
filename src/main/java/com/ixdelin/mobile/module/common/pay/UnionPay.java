/*
 * Starts a UnionPay app payment by queuing a PayRequest2 for the UNIPAY_APP source. Once the bill
 * is created, the server's tn value and the bill id are handed to MLUnionPaymentActivity as intent
 * extras.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Intent;

import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPay  {
    static PayCallback listener;

    public static void startUnionPay(final Activity activity, String subject, int totalFee, String billNum, Integer billTimeout, Map<String, String> attach, PayCallback callback) {
        // Negative fees fail at once through the callback on the caller's thread, while zero is
        // sent on.
        if (totalFee < 0) {
            callback.notifyResult(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }
        PayConfig.executor.execute(new PayRequest2(MLIapTransaction.PaySource.UNIPAY_APP, activity, billNum, billTimeout, attach, callback, subject, totalFee,
                new PayCallback2() {
                    @Override
                    public void onSuccess(PayRequest2 request, String billId, JSONObject result) throws JSONException, MLException {
                       // A reply without tn throws JSONException, which run() reports as a
                       // failure, and no activity is started.
                       String tn = result.getString("tn");
                        Intent intent = new Intent();
                        intent.setClass(activity, MLUnionPaymentActivity.class);
                        intent.putExtra("tn", tn);
                        intent.putExtra("id", billId);
                        activity.startActivity(intent);
                    }
                }));
    }
}
