/*
 * Hosts one ChainStoreRootFragment in a plain fragment container, creating it on a fresh start and
 * looking it up again after the activity is recreated, so the field always points at the fragment
 * the manager actually shows. Network availability changes reach the activity first and are then
 * passed on to that fragment. The toolbar is set up in a task posted from onCreate, and its
 * navigation arrow simply finishes the activity.
 */
package com.ixdelin.mobile.module.business.activities.chainstores;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.fragments.chainstores.ChainStoreRootFragment;

public class ChainStoresActivity extends BaseBusinessActivity {

    private ChainStoreRootFragment rootFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BusinessResource.LayoutIds.mcommon_activity_fragment_container);
        // Only a fresh start adds the fragment; after recreation the fragment manager has already
        // restored it into the container, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            rootFragment = new ChainStoreRootFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(BusinessResource.ViewIds.fragment_container, rootFragment)
                    .commit();
        } else {
            rootFragment = (ChainStoreRootFragment) getSupportFragmentManager()
                    .findFragmentById(BusinessResource.ViewIds.fragment_container);
        }
        // The posted task runs after onCreate returns, so the toolbar is initialised one
        // message-loop turn later rather than during creation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        // Forwarded to the created or restored root fragment, when one is present.
        if (rootFragment != null) {
            rootFragment.onNetworkChanged(available);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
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
