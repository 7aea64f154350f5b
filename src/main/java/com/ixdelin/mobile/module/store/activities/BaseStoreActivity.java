/*
 * Common parent for the store screens; it adds nothing yet and only passes onCreate through to
 * BaseActivity.
 */
package com.ixdelin.mobile.module.store.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class BaseStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
