/*
 * Common parent of the business activities; onCreate only passes through to BaseActivity and adds
 * no behavior of its own.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class BaseBusinessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
