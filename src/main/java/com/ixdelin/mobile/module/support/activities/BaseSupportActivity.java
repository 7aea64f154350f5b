/*
 * Support module base activity that adds no behaviour to BaseActivity; onCreate only calls the
 * superclass.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class BaseSupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
