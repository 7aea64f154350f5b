// Stand-in for the pay channels' own servers (Alipay, WeChat Pay, UnionPay, PayPal): when a channel has taken a
// payment, its server tells the platform, as the real ones do, by a notify for the bill (the id the platform gave
// the channel for it), posted to the platform's pay/notify at the address the app reaches the platform by (its
// own setting, PayConfig's api url).
package com.tianma.yigou.backend;

import com.ixdelin.mobile.module.common.pay.PayConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ChannelServer {

    private ChannelServer() {
    }

    /** Tells the platform that the channel has taken the payment of the bill with that id. */
    public static void paid(final String channel, final String billId) {
        Thread notify = new Thread(() -> {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(PayConfig.getApiUrl() + "pay/notify").openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(("{\"channel\": \"" + channel + "\", \"id\": \"" + billId + "\"}").getBytes(StandardCharsets.UTF_8));
                }
                http.getResponseCode();
                http.disconnect();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the platform did not take the notify for bill " + billId, e);
            }
        });
        notify.start();
        try {
            notify.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
