/*
 * Hosts a ShopListFragment in the shared fragment container, sets up a toolbar whose up button
 * finishes the screen, and passes network-state changes on to the fragment.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ShopListFragment;

public class ShopListActivity extends BaseBusinessActivity {

    private ShopListFragment shopListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores its own copy, and this field is bound to that copy.
        if (savedInstanceState == null) {
            shopListFragment = new ShopListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, shopListFragment).commit();
        } else {
            shopListFragment = (ShopListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Toolbar setup is posted to this thread's Handler, so it runs after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        // Null if no fragment was restored into the container.
        if (shopListFragment != null) {
            // Lets the hosted list respond to connectivity changes reported to this activity.
            shopListFragment.onNetworkChanged(isConnected);
        }
    }

    /**
     * Makes the toolbar the action bar, with an up arrow that closes this screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
