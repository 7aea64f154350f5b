package com.ixdelin.mobile.module.common.base.activity;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.tianma.yigou.R;

/**
 * Base of the screens driven by a presenter: sets the layout (getLayoutId), makes the presenter
 * (createPresenter) and attaches it, then runs initToolbar, initViews and loadData in that order;
 * the presenter is detached when the screen is destroyed.
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity implements BaseView {
    protected P presenter;
    private CommonDialog progressDialog;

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
        hideProgress();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void createPresenter();

    protected void initToolbar() {
    }

    protected abstract void initViews();

    protected void loadData() {
    }

    @Override
    public void showError(String msg) {
        ToastUtils2.showToast(this, msg);
    }

    /** Nothing to show: tells the user why; screens with an empty view show it too. */
    public void showEmptyState(String msg) {
        if (msg != null) {
            ToastUtils2.showToast(this, msg);
        }
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new CommonDialog.LoadingDialogBuilder(this).setLayout(R.layout.mcommon_dialog_progress_new).create();
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
