/*
 * Builds the favourites screen as a tab pager. Four list fragments are created from
 * FavorListFragment with different int arguments. Three more are created by reflection from
 * optional modules, and each is left null when its class cannot be loaded or built. A tab is added
 * to the pager adapter only when its resource flag or feature check allows it; the order of the
 * adds becomes the tab order, and the tab strip is hidden when exactly one tab remains.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.AfterSaleTabAdapter;
import com.ixdelin.mobile.module.account.fragments.FavorListFragment;
import com.ixdelin.mobile.module.common.utils.FeatureUtils;

/**
 * 我的收藏页面
 */
public class FavorActivity extends AccountBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AfterSaleTabAdapter pagerAdapter;
    private FavorListFragment productFragment;
    private FavorListFragment reserveFragment;
    private FavorListFragment businessFragment;
    private FavorListFragment bookingFragment;
    private Fragment cmsFragment;
    private Fragment feedFragment;
    private Fragment businessShopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_favor);
        initToolbarAndTabs();
    }

    private void initToolbarAndTabs() {
        initToolbar();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container);

        productFragment = FavorListFragment.newInstance(1);
        reserveFragment = FavorListFragment.newInstance(0);
        businessFragment = FavorListFragment.newInstance(4);
        bookingFragment = FavorListFragment.newInstance(3);
        // Fragments of optional modules; null when the module is not present
        try {
          // Any failure, such as an absent class, no public no-argument constructor, or a class
          // that is not a Fragment, is caught; the field stays null and the matching tab is
          // skipped.
          cmsFragment = (Fragment)Class.forName("com.ixdelin.mobile.module.cms.fragments.CmsFavorFragment").getConstructor().newInstance();
        } catch (Exception e) {
          cmsFragment = null;
        }
        try {
            feedFragment = (Fragment) Class.forName("com.ixdelin.mobile.module.feed.fragments.c").getConstructor().newInstance();
        } catch (Exception e) {
            feedFragment = null;
        }
        try {
            businessShopFragment = (Fragment) Class.forName("com.ixdelin.mobile.module.business.fragments.k").getConstructor().newInstance();
        } catch (Exception e) {
            businessShopFragment = null;
        }

        pagerAdapter = new AfterSaleTabAdapter(getSupportFragmentManager());
        // Each module tab is added only when that module's integer resource is below 1001.
        if (getResources().getInteger(R.integer.product) < 1001) {
            pagerAdapter.addFragment(productFragment, getString(R.string.fragment_favor_product));
        }

        // The business resource gates three tabs: business, the business shop and booking.
        if (getResources().getInteger(R.integer.business) < 1001) {
            pagerAdapter.addFragment(businessFragment, getString(R.string.activity_main_tab_business));
        }

        // The shop tab also needs the reflected fragment; if its own label resource is empty, the
        // detail-page label is used instead.
        if (getResources().getInteger(R.integer.business) < 1001 && businessShopFragment != null) {
            String tabBShop = getString(R.string.activity_main_tab_bshop);
            tabBShop = TextUtils.isEmpty(tabBShop) ? getString(R.string.activity_detail_business_shop) : tabBShop;
            pagerAdapter.addFragment(businessShopFragment, tabBShop);
        }

        if (getResources().getInteger(R.integer.reserve) < 1001) {
            pagerAdapter.addFragment(reserveFragment, getString(R.string.fragment_favor_reserve));
        }

        if (getResources().getInteger(R.integer.business) < 1001) {
            pagerAdapter.addFragment(bookingFragment, getString(R.string.fragment_favor_booking));
        }

        // The cms tab depends on FeatureUtils rather than on an integer resource.
        if (FeatureUtils.isEnabled(this) && cmsFragment != null) {
            pagerAdapter.addFragment(cmsFragment, getString(R.string.fragment_favor_cms));
        }

        if (getResources().getInteger(R.integer.feed) < 1001) {
            if (feedFragment != null) {
                pagerAdapter.addFragment(feedFragment, getString(R.string.activity_main_tab_feed));
            }
        }

        // Only a count of exactly one hides the strip; with zero tabs it stays visible.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(pagerAdapter);
        // Every page other than the current one is retained, so switching tabs does not recreate
        // the fragments. Example: 5 tabs give a limit of 4, while 0 or 1 tabs give 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.activity_favor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
