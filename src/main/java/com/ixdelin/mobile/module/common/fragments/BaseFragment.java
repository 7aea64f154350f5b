package com.ixdelin.mobile.module.common.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the module fragments the main screen hosts. The main screen passes on connectivity
 * changes and asks for fresh data when the fragment's tab is selected again; both hooks do nothing
 * unless a fragment overrides them.
 */
public class BaseFragment extends Fragment {

    public void onNetworkChanged(boolean connected) {
    }

    public void refreshData() {
    }
}
