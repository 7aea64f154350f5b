package com.ixdelin.mobile.module.common.base.activity;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;

/**
 * Base of the screens driven by a presenter: sets the layout (getLayoutId), makes the presenter
 * (createPresenter) and attaches it, then runs initToolbar, initViews and loadData in that order;
 * the presenter is detached when the screen is destroyed.
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        createPresenter();
        presenter.attachView(this);
        initToolbar();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void createPresenter();

    protected void initToolbar() {
    }

    protected abstract void initViews();

    protected void loadData() {
    }
}
