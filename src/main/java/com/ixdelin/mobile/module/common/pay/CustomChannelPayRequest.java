/*
 * Variant of PayRequest2 whose body names the channel with a caller-supplied string instead of a
 * PaySource value; the inherited run() sends it and handles the reply.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.utils.JSONBuilder;

import java.util.Map;

import org.json.JSONObject;

public class CustomChannelPayRequest extends PayRequest2 {
    private String channel;

    public CustomChannelPayRequest(String billNum, Map<String, String> extras, String subject, int totalFee, String paySource, PayCallback2 callback) {
        // No PaySource, activity or listener is passed, and the billTimeout of 0 never reaches the
        // server because buildParams below leaves it out.
        super(null, null, billNum, 0, extras, null, subject, totalFee, callback);
        this.channel = paySource;
    }

    @Override
    protected JSONObject buildParams() {
        // extras is added only when non-empty.
        return new JSONBuilder()
                .putAlways("channel", channel)
                .putAlways("billNum", billNum)
                .putAlways("totalFee", totalFee)
                .putAlways("subject", subject)
                .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                .build();
    }
}
