/*
 * Hosts BusinessProductCategoryFragment full-screen in a container layout. It replaces the
 * container's content with the fragment, then sets up the toolbar on a later main-thread message.
 * It passes network-state changes down to the fragment, and it overrides both onSaveInstanceState
 * variants with empty bodies.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;

public class TypeModuleActivity extends BaseBusinessActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        fragment = BusinessProductCategoryFragment.newInstance();
        // The fragment is only committed if the activity is not already finishing.
        if(!isFinishing()){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, getString(R.string.module_bcategory_name)).commit();
        }
        // Posting delays toolbar setup until after onCreate returns. It is queued behind the
        // commit above, which also runs later on the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The toolbar is looked up by id only when the posted runnable runs. The navigation button
     * finishes the activity.
     */
    private void setupToolbar() {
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

    /**
     * super is not called, so this activity writes no instance state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * The base class handles the change first, then the hosted fragment gets the same flag if it
     * has been created.
     */
    @Override
    protected void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        if (fragment != null) {
            fragment.onNetworkChanged(available);
        }
    }
}
