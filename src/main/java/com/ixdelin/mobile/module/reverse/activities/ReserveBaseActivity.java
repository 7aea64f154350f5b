/*
 * Serves as the shared base for the reserve module's screens; it only forwards onCreate to
 * BaseActivity.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class ReserveBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
