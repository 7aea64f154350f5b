/*
 * Lists the user's cashier orders on three tabs: all, waiting for payment and done. Each tab holds
 * a CashierOrderFragment made with index 0, 1 or 2, and all three sit as pages of one ViewPager
 * tied to a TabLayout. The toolbar is set up on a queued main-thread post, so it runs after
 * onCreate returns.
 */
package com.ixdelin.mobile.module.cashier.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.fragments.CashierOrderFragment;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;

public class MyCashierOrderActivity extends BaseCashierActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcashier_activity_my_cashier_order);

        // Queued the same way as on the detail screen, so initToolbar runs after initTabs has set
        // up the pages.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                initToolbar();
            }
        });

        initTabs();

    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // The order of the addFragment calls sets the tab order. The number passed to newInstance
        // matches the tab's position.
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(0), getString(R.string.mcashier_tab_title_all));
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(1), getString(R.string.mcashier_tab_title_need_pay));
        pagerAdapter.addFragment(CashierOrderFragment.newInstance(2), getString(R.string.mcashier_tab_title_done));
        viewPager.setAdapter(pagerAdapter);
        // This follows setAdapter, so the tabs take their titles from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        //Toolbar will now take on default Action Bar characteristics
        TextView titleTextView = (TextView) findViewById(R.id.title);
        setTextViewTitle(titleTextView, getString(R.string.fragment_cashier_my_order));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow closes the screen directly through finish() and sets no result.
                finish();
            }
        });
    }
}
