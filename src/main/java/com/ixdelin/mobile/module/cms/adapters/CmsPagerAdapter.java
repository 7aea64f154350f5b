package com.ixdelin.mobile.module.cms.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdelin.mobile.module.cms.fragments.CmsListFragment;
import com.ixdelin.mobile.module.cms.models.CmsType;

import java.util.List;

/**
 * One article list page per category, in the order of the list it is given; pages are rebuilt
 * when that list changes, so removed, added and moved categories show at once.
 */
public class CmsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<CmsType> cmsTypes;

    public CmsPagerAdapter(FragmentManager fm, List<CmsType> cmsTypes) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.cmsTypes = cmsTypes;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return CmsListFragment.newInstance(cmsTypes.get(position).getId(), null);
    }

    @Override
    public int getCount() {
        return cmsTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cmsTypes.get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
