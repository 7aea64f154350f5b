/*
 * Base activity for the account screens; it adds nothing to BaseActivity, only passing onCreate
 * through.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class AccountBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
