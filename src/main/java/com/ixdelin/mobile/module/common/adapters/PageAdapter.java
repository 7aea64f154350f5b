package com.ixdelin.mobile.module.common.adapters;

import androidx.fragment.app.FragmentManager;

/**
 * Pages of fixed fragments with their titles, in the order they are added: the same adapter as
 * FragmentTabAdapter under the name product detail uses.
 */
public class PageAdapter extends FragmentTabAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }
}
