/*
 * Holds the fragments and titles of a ViewPager in two lists that addFragment grows together, so
 * index i of each belongs to page i.
 */
package com.ixdelin.mobile.module.common.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of tab pages: each page is a fragment with its tab title, in the order they were added.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        // The one-argument constructor uses FragmentPagerAdapter's default behavior, so pages
        // other than the current one are resumed as well.
        super(fm);
    }

    /**
     * Pages added after the adapter is set on a pager show only after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public List<Fragment> getFragments() {
        // The live list is returned; a fragment added through it gets no title, and getPageTitle
        // then fails for that page.
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
