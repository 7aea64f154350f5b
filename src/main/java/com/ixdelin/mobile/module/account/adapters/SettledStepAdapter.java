package com.ixdelin.mobile.module.account.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixdelin.mobile.module.account.fragments.SettledStepFragment;

/**
 * The four steps of the shop application form: shop, business range and address, contact,
 * agreement and submit.
 */
public class SettledStepAdapter extends FragmentPagerAdapter {

    public SettledStepAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return SettledStepFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
