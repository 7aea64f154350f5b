package com.ixdelin.mobile.module.common.mvp.view;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * A screen driven by a presenter: its contract's View interface extends this one. Presenters tell
 * the user of a failure through showError / showToast.
 */
public interface BaseView {

    default void showToast(String message) {
        ToastUtils2.showToast(CommonLibApp.getInstance(), message);
    }

    default void showError(String message) {
        showToast(message);
    }
}
