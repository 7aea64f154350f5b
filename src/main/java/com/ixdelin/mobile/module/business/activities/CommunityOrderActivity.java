/*
 * Hosts the order search fragment in a plain container, opening it on the tab given by the
 * optional "index" extra, or the first tab by default. Network changes are forwarded to the
 * fragment, and the back key first closes the fragment's search layout before leaving the screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.OrderSearchFragment;

public class CommunityOrderActivity extends BaseBusinessActivity {

    /**
     * Holds either the fragment created here or the one restored after recreation; may be null if
     * none is found.
     */
    private OrderSearchFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mcommon_activity_fragment_container);
        // The fragment is added only on first creation. After recreation the restored
        // fragment is looked up so onNetworkChanged and onBackPressed keep reaching it.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            int initIndex = 0;
            if (bundle != null && bundle.containsKey("index")) {
                initIndex = bundle.getInt("index", 0);
            }

            orderFragment = OrderSearchFragment.newInstance(initIndex);
            getSupportFragmentManager().beginTransaction()
                    .add(BusinessResource.ViewIds.fragment_container, orderFragment).commit();
        } else {
            orderFragment = (OrderSearchFragment) getSupportFragmentManager()
                    .findFragmentById(BusinessResource.ViewIds.fragment_container);
        }

        // Posted so the toolbar is set up on a later message-loop pass, after any fragment
        // transaction above has been queued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean networkAvailable) {
        super.onNetworkChanged(networkAvailable);
        if (orderFragment != null) {
            // Network availability is passed as the fragment's visibility hint.
            orderFragment.dispatchUserVisibleHint(networkAvailable);
        }
    }

    @Override
    public void onBackPressed() {
        if (orderFragment != null) {
            View searchLayout = orderFragment.getSearchLayout();
            // While search is shown, back hides it and restores the tab bar and search icon
            // instead of closing the screen; a second back then closes it.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                orderFragment.getTabGroup().setVisibility(View.VISIBLE);
                orderFragment.getSearchIcon().setVisibility(View.VISIBLE);
                return;
            }
        }
        super.onBackPressed();
    }
}
