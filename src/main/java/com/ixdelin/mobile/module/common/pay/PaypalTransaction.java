/*
 * PayRequest2 variant for PayPal that adds a currency and the return and cancel URLs to the
 * request body built by buildParams.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;

import com.maxleap.MLIapTransaction;
import com.maxleap.utils.JSONBuilder;

import java.util.Map;

import org.json.JSONObject;

public class PaypalTransaction extends PayRequest2 {

    private String currency;
    private String returnUrl;
    private String cancelUrl;

    public PaypalTransaction(MLIapTransaction.PaySource paySource, Activity activity, String outTransNo, Integer transTimeout,
                             Map<String, String> transAttach, PayCallback cb, String subject, int totalFee, String currency,
                             String returnUrl, String cancelUrl, PayCallback2 callback) {
        super(paySource, activity, outTransNo, transTimeout, transAttach, cb, subject, totalFee, callback);
        this.currency = currency;
        this.returnUrl = returnUrl;
        this.cancelUrl = cancelUrl;
    }

    /**
     * Channel, bill number, fee, subject, currency and both URLs are always written, even when
     * null. Extras are added only when non-empty and billTimeout only when non-null, using fields
     * inherited from PayRequest2.
     */
    @Override
    protected JSONObject buildParams() {
        return new JSONBuilder()
                .putAlways("channel", paySource.get())
                .putAlways("billNum", billNum)
                .putAlways("totalFee", totalFee)
                .putAlways("subject", subject)
                .putAlways("currency", currency)
                .putAlways("returnUrl", returnUrl)
                .putAlways("cancelUrl", cancelUrl)
                .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                .putIfNotNull("billTimeout", billTimeout)
                .build();
    }

}
