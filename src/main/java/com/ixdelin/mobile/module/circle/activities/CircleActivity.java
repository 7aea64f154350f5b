/*
 * Hosts a CircleFragment in the container view and keeps a reference to it, creating it on first
 * launch and looking up the restored instance after the activity is recreated. Connectivity
 * changes reported to the activity are forwarded to that fragment, and the toolbar is set up in a
 * posted task that runs after onCreate returns.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.fragments.CircleFragment;

/**
 * 动态首页
 */
public class CircleActivity extends CircleBaseActivity {
    private CircleFragment circleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_circle);

        // A non-null bundle means the fragment manager restores the fragment it added before, so
        // adding another here would stack a second fragment in the container.
        if (savedInstanceState == null) {
            circleFragment = new CircleFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, circleFragment).commit();
        } else {
            circleFragment = (CircleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // A Handler built with no arguments uses the current thread's Looper, here the main
        // thread, so initToolbar runs on a later pass of the message loop rather than inside
        // onCreate.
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
        // The field may be null if no fragment was found in the container, so the null check covers
        // that case.
        if (circleFragment != null) {
            circleFragment.onNetworkChanged(isConnected);
        }
    }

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
