/*
 * Common parent for the circle module's activities; onCreate only passes through to BaseActivity.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class CircleBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
