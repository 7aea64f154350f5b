package com.ixdelin.mobile.module.business.adapters;

import androidx.fragment.app.FragmentManager;

import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;

/**
 * The tabs of a shop's normal layout (products, reservations): fragments with their titles.
 */
public class ShopFragmentAdapter extends FragmentTabAdapter {

    public ShopFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
