package com.ixdelin.mobile.appmaker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdelin.mobile.module.common.pay.PaymentManager;

/**
 * Where WeChat hands back the answer of a payment: passed on to the pay channel, which tells the
 * pay screen.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentManager.handleWechatIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PaymentManager.handleWechatNewIntent(intent);
        finish();
    }
}
