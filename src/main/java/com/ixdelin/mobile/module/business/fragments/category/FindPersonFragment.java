/*
 * Turns a list of sub-categories into tabbed pages of products. newInstance splits the categories
 * into parallel id and name lists stored in the arguments. onCreateView walks those lists by index
 * to add one ProductListFragment per id, titled with the name at the same index, then links the
 * tab strip to the pager.
 */
package com.ixdelin.mobile.module.business.fragments.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.tianma.yigou.R;

import java.util.ArrayList;

/**
 * A shop category's sub-categories as tabs, each page the products of one (ProductListFragment).
 */
public class FindPersonFragment extends BaseFragment {

    public static FindPersonFragment newInstance(ArrayList<SecondCategory> categories) {
        FindPersonFragment fragment = new FindPersonFragment();
        Bundle args = new Bundle();
        // Ids and names are added in the same order, so index i of each list describes the same
        // category.
        args.putIntegerArrayList("ids", new ArrayList<Integer>());
        args.putStringArrayList("names", new ArrayList<String>());
        for (SecondCategory category : categories) {
            args.getIntegerArrayList("ids").add(category.getId());
            args.getStringArrayList("names").add(category.getName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_category_tabs, container, false);
        // The child fragment manager is used because the pages belong to this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        ArrayList<Integer> ids = getArguments().getIntegerArrayList("ids");
        ArrayList<String> names = getArguments().getStringArrayList("names");
        for (int i = 0; i < ids.size(); i++) {
            adapter.addFragment(ProductListFragment.newInstance(ids.get(i)), names.get(i));
        }
        ViewPager pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        return view;
    }
}
