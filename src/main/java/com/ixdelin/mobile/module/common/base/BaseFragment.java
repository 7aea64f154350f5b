package com.ixdelin.mobile.module.common.base;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

/**
 * Base of the pages shown in tabs and pagers. It tells a page when it becomes visible or hidden to
 * the user, whether through a pager (setUserVisibleHint) or a fragment transaction (show/hide);
 * needLoad stays true until the page has started its first load, and is set again when a load
 * fails, so that the page tries again the next time it shows.
 */
public class BaseFragment extends com.ixdelin.mobile.module.common.fragments.BaseFragment {

    protected boolean needLoad = true;
    /** Set when the page's data has arrived. */
    protected boolean dataLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        onUserVisibilityChanged(isVisibleToUser);
    }

    public void onUserVisibilityChanged(boolean visible) {
    }

    /** The page is added, shown and is the pager's current page. */
    public boolean isFragmentVisible() {
        return isVisible() && getUserVisibleHint();
    }

    /** A page whose toolbar fades over its content sets the toolbar's alpha again. */
    public void refreshToolbarAlpha() {
    }

    /** Tells the user the page's data could not be loaded. */
    protected void showError() {
        if (isActive()) {
            ToastUtils2.showToast(getContext(), R.string.server_error);
        }
    }

    protected void onLoadFailed() {
        needLoad = true;
    }

    /** True while the page is attached and has its view, so it may update views and show toasts. */
    public boolean isActive() {
        return isAdded() && getView() != null;
    }

    /** The host asks the page to start its network work; pages with children pass it on. */
    public void onStartConn(boolean startConn) {
    }

    /** Loads the page's data again; the main screen asks for it when the page's tab is picked again. */
    public void refresh() {
    }

    @Override
    public void refreshData() {
        refresh();
    }
}
