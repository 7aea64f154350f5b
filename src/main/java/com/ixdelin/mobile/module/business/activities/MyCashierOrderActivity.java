/*
 * Shows the member's cashier orders in three swipeable tabs, each backed by a CashierOrderFragment
 * built with index 0, 1 or 2 and titled all, need pay and done. The toolbar is set up in a task
 * posted to the main thread, so it runs after onCreate has already attached the tabs.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.CashierOrderFragment;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;

public class MyCashierOrderActivity extends BaseBusinessActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_cashier_activity_my_cashier_order);

        // The posted task runs on a later pass of the main looper, after setupTabs has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });

        setupTabs();
    }

    /**
     * 初始化view
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Pages appear in the order they are added, so each fragment's index lines up with the
        // title added beside it.
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(0), getString(R.string.mcashier_tab_title_all));
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(1), getString(R.string.mcashier_tab_title_need_pay));
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(2), getString(R.string.mcashier_tab_title_done));

        viewPager.setAdapter(pagerAdapter);
        // The tab titles are taken from the titles registered on the pager adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        setTextViewTitle(title, getString(R.string.fragment_bbc_cashier_my_order));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
