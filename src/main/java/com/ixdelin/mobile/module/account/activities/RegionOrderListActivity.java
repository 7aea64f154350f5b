/*
 * Shows region-agent orders as swipeable pages, one page per order module that the resource
 * configuration enables. A module's fragment is added only when its integer resource ("product" or
 * "business") is below 1001, and each fragment is built by FragmentFactory from a class name
 * string. The tab indicator is bound to the pager only when there are at least two pages and is
 * hidden otherwise. The toolbar is set up in a Runnable posted to a new Handler, so it runs after
 * onCreate returns.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.fragments.FragmentFactory;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;

public class RegionOrderListActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.morder_activity_region_order_list);
        // The toolbar setup is posted to the current thread's message queue, so it runs after the
        // pager and tabs below are built, not during onCreate.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });

        MagicIndicator tabLayout = (MagicIndicator) findViewById(AccountResource.Id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(AccountResource.Id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The threshold is exclusive: a resource value of 1000 adds the page, and 1001 or more
        // leaves it out.
        if (getResources().getInteger(AccountResource.Integer.product) < 1001) {
            // The fragment is chosen by fully qualified class name, so renaming or moving that
            // class breaks this page without a compile error here.
            adapter.addFragment(FragmentFactory.newFragment("com.ixdelin.mobile.module.product.fragments.OrderItemFragment")
                    , getString(AccountResource.String.text_b2c_region_order));
        }
        if (getResources().getInteger(AccountResource.Integer.business) < 1001) {
            adapter.addFragment(FragmentFactory.newFragment("com.ixdelin.mobile.module.business.fragments.OrderItemFragment")
                    , getString(AccountResource.String.text_bbc_region_order));
        }
        viewPager.setAdapter(adapter);
        // With both modules enabled, count is 2 and tabs are shown. With one page, or none, the
        // indicator is hidden and the pager shows its page (if any) alone.
        if (adapter.getCount() > 1) {
            tabLayout.setupWithViewPager(75, viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        setToolbarTitle(toolbar, getString(AccountResource.String.region_agent_order_list_title));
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
