/*
 * Hosts BusinessFragment in the common fragment-container layout and sets up a toolbar whose
 * navigation button finishes the activity. The fragment is added only on first creation, because
 * on recreation the fragment manager restores it; in that case the fragment field stays null. The
 * toolbar setup is posted to the main thread's queue, and it does nothing if no toolbar view is
 * found.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource.LayoutIds;
import com.ixdelin.mobile.module.business.BusinessResource.ViewIds;
import com.ixdelin.mobile.module.business.fragments.BusinessFragment;

public class BusinessActivity extends BaseBusinessActivity {
    private BusinessFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            fragment = new BusinessFragment();
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, fragment).commit();
        }
        // Toolbar setup is posted so it runs after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // When the layout holds no toolbar view, no action bar is set.
        if (mToolbar == null) {
            return;
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
