/*
 * Shared parent for the cashier screens; it adds nothing to BaseActivity beyond passing onCreate
 * through.
 */
package com.ixdelin.mobile.module.cashier.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

/**
 * 收银台
 */
public class BaseCashierActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
