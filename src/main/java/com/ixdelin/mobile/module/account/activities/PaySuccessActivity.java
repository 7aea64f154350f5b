/*
 * Shows a payment-success screen with a title-only toolbar and closes itself three seconds after
 * it is created.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;

public class PaySuccessActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_success);
        setupToolbar();
        // Finishes after 3000 ms; the toolbar has no up button, so only this timer or the back key
        // leaves the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_success);
        setSupportActionBar(toolbar);
    }
}
