package com.ixdelin.mobile.module.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that inflates getLayoutId(), hands the view to initViews and, when lazy loading is on,
 * calls lazyLoad only once the view exists and the page is shown to the user (at once when lazy
 * loading is off).
 */
public abstract class BaseLazyFragment extends BaseFragment {

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    /** Loads the page's data; called each time the page is shown with its view in place. */
    public abstract void lazyLoad();

    /** Loads the page's data again from the start. */
    public abstract void refresh();

    public boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isLazyLoadEnabled() || getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPrepared) {
            lazyLoad();
        }
    }

    /** A failure is told to the user only while the page is attached with its view (and asked to). */
    public boolean canShowTip(boolean show) {
        return show && isAdded() && getView() != null;
    }

    @Override
    public void refreshData() {
        refresh();
    }
}
