/*
 * Hosts the after-sale screens as three tabs: an application form for the bill number passed in,
 * and two list fragments created with 1 and 2, labelled as handling and handled. The intent extras
 * are stored in static fields, so isBbc and billNum stay readable from other classes after launch.
 * Here the bbc flag only switches the toolbar title. When show_progress is true, the pager opens
 * on the second tab.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.AfterSaleTabAdapter;
import com.ixdelin.mobile.module.account.fragments.AfterSaleApplyFragment;
import com.ixdelin.mobile.module.account.fragments.AfterSaleListFragment;

public class AfterSaleActivity extends AccountBaseActivity {

    /**
     * Static and overwritten on every launch. AfterSaleProgressDetailActivity also assigns it.
     */
    public static boolean isBbc;
    public static String billNum;
    private boolean showProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale);
        isBbc = getIntent().getBooleanExtra("is_bbc", false);
        billNum = getIntent().getStringExtra("bill_num");
        showProgress = getIntent().getBooleanExtra("show_progress", false);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (isBbc){
            setToolbarTitle(toolbar,getString(R.string.fragment_account_bbc_after_sale));
        }else{
            setToolbarTitle(toolbar,getString(R.string.ac_activity_after_sale_title));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        AfterSaleTabAdapter adapter = new AfterSaleTabAdapter(getSupportFragmentManager());
        // Tab order matters: index 0 is apply, 1 is handling and 2 is handled. The
        // setCurrentItem(1) call below depends on that order.
        adapter.addFragment(AfterSaleApplyFragment.newInstance(billNum), getString(R.string.ac_activity_after_sale_tab_apply));
        adapter.addFragment(AfterSaleListFragment.newInstance(1), getString(R.string.after_sale_handling));
        adapter.addFragment(AfterSaleListFragment.newInstance(2), getString(R.string.after_sale_handled));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        if( showProgress ){
            viewPager.setCurrentItem(1);
        }

    }
}
