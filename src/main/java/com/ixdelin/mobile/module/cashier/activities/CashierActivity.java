/*
 * Shows the cashier screen by hosting one CashierFragment in the shared fragment-container layout,
 * with a toolbar whose up arrow closes the activity. Network-state changes that the base activity
 * reports are passed on to that fragment.
 */
package com.ixdelin.mobile.module.cashier.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.fragments.CashierFragment;

public class CashierActivity extends BaseCashierActivity {


    /**
     * Kept so that network changes can be passed to the fragment; on recreation it is re-read from
     * the fragment manager rather than rebuilt.
     */
    private CashierFragment cashierFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            cashierFragment = new CashierFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, cashierFragment).commit();
        } else {
            cashierFragment = (CashierFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Toolbar setup is posted as a later main-thread message, so it runs after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isNetwork) {
        super.onNetworkChanged(isNetwork);
        if (cashierFragment != null) {
            cashierFragment.onNetworkChanged(isNetwork);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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
