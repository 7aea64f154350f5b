/*
 * Adds no behaviour of its own; it gives the formset screens a shared subclass of BaseActivity.
 */
package com.ixdelin.mobile.module.formset.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class FormsetBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
