/*
 * Shows the user's own formset submissions as four swipeable tabs under a toolbar. onCreate sets
 * the layout and then builds the toolbar and tabs. Each tab is a FormsetListFragment created with
 * a status code from 0 to 3, which it uses to filter its server query.
 */
package com.ixdelin.mobile.module.formset.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.fragments.FormsetListFragment;

public class MyFormsetActivity extends FormsetBaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter adapter;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mformset_activity_my_commit);
        initToolbarAndTabs();
    }

    private void initToolbarAndTabs() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.mformset_activity_my_formset));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves like the system back button instead of calling finish
                // directly.
                onBackPressed();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Code 0 sends no filter, so this tab lists every submission. Codes 1 to 3 are sent as the
        // status value in FormsetListFragment.loadData.
        adapter.addFragment(FormsetListFragment.newInstance(0), getString(R.string.mformset_type_all));
        adapter.addFragment(FormsetListFragment.newInstance(1), getString(R.string.mformset_type_wait));
        adapter.addFragment(FormsetListFragment.newInstance(2), getString(R.string.mformset_type_pass));
        adapter.addFragment(FormsetListFragment.newInstance(3), getString(R.string.mformset_type_not_pass));
        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the tabs are created from the adapter's pages and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
