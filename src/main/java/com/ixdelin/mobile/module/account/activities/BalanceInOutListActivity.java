/*
 * Shows two pages of balance records, each a BalanceRecordFragment made with index 0 or 1, under a
 * tab bar and a toolbar whose up arrow closes the screen. onCreate sets the layout, then builds
 * the toolbar and then the tabs. The title list feeds both the pager adapter and the custom tab
 * views, so its order must match the fragment list. Each tab's label is an inflated custom view;
 * the selection listener switches its style between bold and normal, and the first tab gets the
 * selected look when it is built.
 */
package com.ixdelin.mobile.module.account.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.fragments.BalanceRecordFragment;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;

import java.util.ArrayList;

public class BalanceInOutListActivity extends AccountBaseActivity {
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Titles and fragments are paired by index: entry i of each belongs to tab i, so both lists
     * must be filled in the same order.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_balance_in_out_list);
        setupToolbarAndTabs();


    }

    private void setupToolbarAndTabs() {
        setupToolbar();
        setupTabs();
    }

    private void setupTabs() {
        tabTitles.add("收支明细");
        tabTitles.add("提现记录");
        tabLayout = (TabLayout) findViewById(AccountResource.Id.tab_balance_out);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        fragments.add(BalanceRecordFragment.newInstance(0));
        fragments.add(BalanceRecordFragment.newInstance(1));
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabTitles);

        viewPager = (ViewPager) findViewById(AccountResource.Id.view_pager_balance_out);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // only after it in the loop below, or they would be lost.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt returns null for an index out of range, hence the check before setting the
            // custom view.
            if (tab != null)
                tab.setCustomView(createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs that have a custom view are restyled, because updateTabStyle looks up
                // the label inside that view.
                if (tab.getCustomView() != null)
                    updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null)
                    updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Inflates one tab label with no parent and fills it from tabTitles at the same position. Only
     * position 0 is given the bold #333333 selected look here, to match the pager starting on item
     * 0; other tabs keep the layout's own style until they are first unselected.
     */
    private View createTabView(final int position) {
        View tab = LayoutInflater.from(this).inflate(AccountResource.Layout.maccount_tab_text_item, null);
        TextView tvTab = (TextView) tab.findViewById(AccountResource.Id.tv_tab_item);
        tvTab.setText(tabTitles.get(position));
        if (position == 0) {
            tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvTab.setTextColor(Color.parseColor("#333333"));
        }
        return tab;
    }

    /**
     * Puts a tab's custom label into either the selected style (bold, #333333) or the unselected
     * style (normal, #666666), and copies the tab's own text into the label each time.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        if (isSelected) {
            TextView tvTab = (TextView) tab.getCustomView().findViewById(AccountResource.Id.tv_tab_item);
            tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvTab.setTextColor(Color.parseColor("#333333"));
            tvTab.setText(tab.getText());
        } else {
            TextView tvTab = (TextView) tab.getCustomView().findViewById(AccountResource.Id.tv_tab_item);
            tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvTab.setTextColor(Color.parseColor("#666666"));
            tvTab.setText(tab.getText());
        }
    }


    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        // The title is cleared before the toolbar becomes the action bar, and the up arrow just
        // finishes the activity.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BalanceInOutListActivity.this.finish();
            }
        });
    }
}
