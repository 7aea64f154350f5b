/*
 * Launches the UnionPay plugin through reflection, using the trade number from the intent, and
 * reports the plugin's result to the listener held in UnionPay. The plugin answers through
 * onActivityResult, where its pay_result string is mapped to a bill or an error before the
 * activity finishes. deliverResult clears the listener, so it fires once.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.maxleap.exception.MLCancelException;
import com.maxleap.exception.MLException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MLUnionPaymentActivity extends Activity {

    /**
     * Order id from the id extra; it is returned as the bill when the plugin reports success.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUnionPay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets startUnionPay read the extras of the newest launch.
        setIntent(intent);
        startUnionPay();
    }

    private void startUnionPay() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String tradeNo = extras.getString("tn");
        orderId = extras.getString("id");
        // The mode string depends only on whether PaymentManager reports itself initialized.
        String payMode = PaymentManager.isInitialized() ? "01" : "00";

        try {
            Class<?> upPayAssistEx = Class.forName("com.unionpay.UPPayAssistEx");
            upPayAssistEx.newInstance();
            Method method = upPayAssistEx.getMethod("startPay",
                    new Class[]{Context.class, String.class, String.class, String.class,
                            String.class});
            method.invoke(method, MLUnionPaymentActivity.this, null, null, tradeNo, payMode);
        } catch (SecurityException | ClassNotFoundException e) {
            deliverResult(null, new MLException(e));
        } catch (IllegalAccessException e) {
            deliverResult(null, new MLException(e));
            finish();
        } catch (InstantiationException e) {
            deliverResult(null, new MLException(e));
            finish();
        } catch (NoSuchMethodException e) {
            deliverResult(null, new MLException(e));
            finish();
        } catch (InvocationTargetException e) {
            deliverResult(null, new MLException(e));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        String result = data.getExtras().getString("pay_result");
        // Results are matched case-insensitively; anything other than success, fail or cancel
        // becomes a PayException with code -1.
        if ("success".equalsIgnoreCase(result)) {
            deliverResult(orderId, null);
        } else if ("fail".equalsIgnoreCase(result)) {
            deliverResult(null, new PayException("Pay failed"));
        } else if ("cancel".equalsIgnoreCase(result)) {
            deliverResult(null, new MLCancelException());
        } else {
            deliverResult(null, new PayException(-1, "Unknown error."));
        }
        finish();
    }

    private void deliverResult(String bill, MLException e) {
        if(UnionPay.listener == null) {
            return;
        }
        UnionPay.listener.notifyResult(bill, e);
        UnionPay.listener = null;
    }

}
