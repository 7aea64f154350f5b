/*
 * Queues a CustomChannelPayRequest on PayConfig.executor, so the bill request runs off the
 * caller's thread and reports through the given callback.
 */
package com.ixdelin.mobile.module.common.pay;

import java.util.Map;

public class CustomChannelPay {

    public static void sendCustomChannelPay(String billNum, Map<String, String> extras, String subject, int totalFee, String paySource, PayCallback2 callback) {
        PayConfig.executor.execute(new CustomChannelPayRequest(billNum, extras, subject, totalFee,paySource, callback));
    }
}
