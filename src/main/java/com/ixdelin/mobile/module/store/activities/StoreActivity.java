/*
 * Hosts the store list screen: a StoreFragment fills the shared fragment container, the toolbar's
 * up arrow closes the activity, and network changes seen by BaseActivity are passed on to the
 * fragment.
 */
package com.ixdelin.mobile.module.store.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.fragments.StoreFragment;

public class StoreActivity extends BaseStoreActivity {

    /**
     * Kept so onNetworkChanged can reach the fragment; it is null when no fragment sits in the
     * container.
     */
    private StoreFragment storeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Adds the fragment only on first creation. After a restore, storeFragment is looked up
        // again, so network changes are still forwarded.
        if (savedInstanceState == null) {
            storeFragment = new StoreFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, storeFragment)
                    .commit();
        } else {
            storeFragment = (StoreFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Toolbar setup is posted to this thread's looper, so it runs after onCreate has returned
        // rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (storeFragment != null) {
            storeFragment.onNetworkChanged(connected);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
