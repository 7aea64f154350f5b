/*
 * Checks a PayRequest and hands it to the Alipay, WeChat, UnionPay, PayPal or Mallbook flow chosen
 * by its pay source. Each flow later reports through the given PayCallback. For an explicit
 * channel, a missing SDK throws IllegalStateException at once; AUTOMATIC instead reports that
 * problem through the callback on the main thread. The remaining static methods pass WeChat setup
 * and intent handling on to WechatPay.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.maxleap.exception.MLException;
import com.maxleap.utils.Validator;

public class PaymentManager {

    /**
     * Read by the UnionPay activity to pick its pay mode.
     */
    private static boolean initialized;

    public static void startPayment(final Activity activity, PayRequest order, final PayCallback callback) {
        // Validator checks the fee, bill number, activity and callback before any channel is
        // touched.
        Validator.assertIsPositiveNumberOrZero(order.getTotalFee(), "totalFee");
        Validator.assertNotNull(order.getBillNum(), "billNum");
        Validator.assertNotNull(activity, "activity");
        Validator.assertNotNull(callback, "PayCallback");
        // A negative fee that reaches this point is reported on the main thread through the rest
        // worker rather than thrown.
        if (order.getTotalFee() < 0) {
            PayConfig.restWorker.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.notifyResult(null, new MLException(new IllegalArgumentException("total fee must > 0")));
                }
            });
            return;
        }
        switch (order.getPaySource()) {
            case ALIPAY_APP:
                if (!hasAlipaySdk()) {
                    throw new IllegalStateException("alipaySdk.jar is required.");
                }
                // Direct Alipay payments pass no timeout, mallbook false and no mall orders.
                AlipayPayment.pay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), false, null, callback);
                break;
            case WECHAT_APP:
                if (!hasWechatSdk()) {
                    throw new IllegalStateException("libammsdk.jar is required.");
                }
                WechatPay.startWechatPay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), false, null, callback);
                break;
            case UNION_APP:
                // The listener is set before the SDK check, so it stays set even when the check
                // throws; MLUnionPaymentActivity reads it and clears it.
                UnionPay.listener = callback;
                if (!hasUnionPaySdk()) {
                    throw new IllegalStateException("UPPayAssistEx.jar and UPPayPluginEx.jar is required.");
                }
                UnionPay.startUnionPay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), callback);
                break;
            case AUTOMATIC:
                // AUTOMATIC only ever uses Alipay and falls back to no other channel.
                if (hasAlipaySdk()) {
                    AlipayPayment.pay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), false, null, callback);
                } else {
                    PayConfig.restWorker.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.notifyResult(null, new MLException(new IllegalStateException("alipaySdk.jar is required.")));
                        }
                    });
                }
                break;
            case PAYPAL:
                PaypalPay.startPaypalExpress(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), callback);
                break;
            case MALLBOOK:
                // The mall channel must be set for MALLBOOK; these branches pass true and the mall
                // orders on to the chosen channel.
                if (order.getMallChannel().equals(PayRequest.MallPayChannel.WECHAT_APP)) {
                    if (!hasWechatSdk()) {
                        throw new IllegalStateException("libammsdk.jar is required.");
                    }
                    WechatPay.startWechatPay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), true, order.getMallOrders(), callback);
                } else if (order.getMallChannel().equals(PayRequest.MallPayChannel.ALIPAY_APP)) {
                    if (!hasAlipaySdk()) {
                        throw new IllegalStateException("alipaySdk.jar is required.");
                    }
                    AlipayPayment.pay(activity, order.getSubject(), order.getTotalFee(), order.getBillNum(), null, order.getExtras(), true, order.getMallOrders(), callback);
                }

                break;
        }
    }


    /**
     * Each SDK check loads a class by name; a ClassNotFoundException means that class is not on
     * the classpath.
     */
    private static boolean hasAlipaySdk() {
        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean hasWechatSdk() {
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * UnionPay needs both its assist class and its plugin activity class.
     */
    private static boolean hasUnionPaySdk() {
        try {
            Class.forName("com.unionpay.UPPayAssistEx");
            Class.forName("com.unionpay.uppay.PayActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void initWechat(Context context, String appId) {
        WechatPay.initWechat(context, appId);
    }

    public static void handleWechatIntent(Intent intent) {
        WechatPay.handleWechatIntent(intent);
    }

    public static void handleWechatNewIntent(Intent intent) {
        WechatPay.handleWechatResultIntent(intent);
    }

    public static boolean isInitialized() {
        return initialized;
    }

}
