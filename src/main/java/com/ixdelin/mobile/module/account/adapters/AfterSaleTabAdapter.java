package com.ixdelin.mobile.module.account.adapters;

import androidx.fragment.app.FragmentManager;

import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;

/**
 * The tab pager of the account screens: fragments with their tab titles, in the order added.
 */
public class AfterSaleTabAdapter extends TabPagerAdapter {

    public AfterSaleTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
