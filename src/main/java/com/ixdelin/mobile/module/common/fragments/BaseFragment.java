package com.ixdelin.mobile.module.common.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tianma.yigou.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * Base of the module fragments the main screen hosts. The main screen passes on connectivity
 * changes and asks for fresh data when the fragment's tab is selected again; both hooks do nothing
 * unless a fragment overrides them.
 */
public class BaseFragment extends Fragment {

    /**
     * True once the view exists, so that onVisibilityChanged may load into it.
     */
    protected boolean isPrepared;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
    }

    /**
     * The fragment was shown to the user or hidden (common.base.BaseFragment calls it for pages;
     * hosts call it on their own, e.g. on a network change).
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * A load failed: tells the user.
     */
    protected void onLoadError() {
        if (getContext() != null) {
            ToastUtils2.show(getContext(), R.string.mcommon_error_net);
        }
    }

    /**
     * A host tells the fragment that it is shown to the user or hidden (a page switch, a network
     * change); passed on to onVisibilityChanged.
     */
    public void dispatchUserVisibleHint(boolean isVisibleToUser) {
        onVisibilityChanged(isVisibleToUser);
    }

    public void onNetworkChanged(boolean connected) {
    }

    public void refreshData() {
    }
}
