package com.ixdelin.mobile.module.common.base.activity;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

/**
 * Base of the screens that build themselves in steps: sets the layout (getLayoutId), then runs
 * setupToolbar, initViews and initData in that order; release runs when the screen is destroyed.
 */
public abstract class BaseViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void setupToolbar();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void release();
}
