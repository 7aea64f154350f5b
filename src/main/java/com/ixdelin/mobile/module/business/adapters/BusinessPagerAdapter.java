package com.ixdelin.mobile.module.business.adapters;

import androidx.fragment.app.FragmentManager;

import com.ixdelin.mobile.module.common.adapters.PageAdapter;

/**
 * Pages of fixed fragments with their titles (PageAdapter), for the mall screens.
 */
public class BusinessPagerAdapter extends PageAdapter {

    public BusinessPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
