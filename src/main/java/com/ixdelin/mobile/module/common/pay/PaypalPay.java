/*
 * Starts a PayPal Express payment. It stores the caller's PayCallback in a static field, then
 * queues a PaypalTransaction on PayConfig.executor with USD currency and fixed success and cancel
 * return addresses. When the server creates the bill, onSuccess opens MLPaypalActivity with the
 * returned approval URL and a title from the string resources.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Intent;

import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.CommonResources;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalPay {
    /**
     * Static, so it holds only the latest caller's callback, and each new start replaces it.
     */
    public static PayCallback listener;

    public static void startPaypalExpress(final Activity activity, String subject, int totalFee, String billNum, Integer billTimeout, Map<String, String> attach, PayCallback callback) {
        // Only negative fees are rejected here, synchronously on the caller's thread; a fee of
        // zero is still sent to the server.
        if (totalFee < 0) {
            callback.notifyResult(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }
        listener = callback;

        PayConfig.executor.execute(
                new PaypalTransaction(
                        MLIapTransaction.PaySource.PAYPAL_EXPRESS,
                        activity,
                        billNum,
                        billTimeout,
                        attach,
                        callback,
                        subject,
                        totalFee,
                        "USD",
                        "http://www.maxleap.cn/android/paypal/express/paySuccess",
                        "http://www.maxleap.cn/android/paypal/express/payCancel",
                        new PayCallback2() {
                            @Override
                            public void onSuccess(PayRequest2 request, String billId, JSONObject result) throws JSONException, MLException {
                                // approvalUrl is required. If it is missing, getString throws and
                                // run() reports the failure, so no page is opened.
                                String approval_url = result.getString("approvalUrl");
                                Intent intent = new Intent(activity, MLPaypalActivity.class);
                                intent.putExtra("intent_key_title",
                                        activity.getString(CommonResources.StringRes.paypal_pay_type));
                                intent.putExtra("intent_key_url", approval_url);
                                activity.startActivity(intent);
                            }
                        }));
    }
}
