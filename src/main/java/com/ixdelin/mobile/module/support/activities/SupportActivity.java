/*
 * Hosts the support list screen. It reads mallId from the launching intent into a static field,
 * adds a SupportFragment built from that id and the intent title, and sets up the toolbar on a
 * posted Runnable. Network state changes are passed to the fragment as visibility changes, and
 * onDestroy clears app-wide support state shared through CommonLibApp and ChatPreferences.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.fragments.SupportFragment;

/**
 * 客服主界面
 */
public class SupportActivity extends BaseSupportActivity {
    private SupportFragment fragment;

    /**
     * Static so SupportApiClient.fetchCustomerServiceList can read it as the mall filter; each
     * onCreate overwrites it, with null when the intent has no mallId extra.
     */
    public static String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        mallId = getIntent().getStringExtra("mallId");
        // The fragment is added only on first creation. After a restore the field is looked up
        // again, so network changes are still forwarded.
        if (savedInstanceState == null) {
            fragment = SupportFragment.newInstance(mallId, getIntent().getStringExtra("title"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (SupportFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Posted so it runs after the fragment transaction queued above, letting findViewById
        // reach a toolbar that comes from the fragment's layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean active) {
        super.onNetworkChanged(active);
        if (fragment != null) {
            // The fragment reloads only when active is true, it is prepared, the user is not a
            // visitor and its list is still empty.
            fragment.onVisibilityChanged(active);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //必须在setSupportActionBar之后才起效
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLibApp.getInstance().notifyHomeInactive();
        // The overlay view is hidden only when the preference says it is not shown; the flag is
        // then reset to false in every case and the support product cleared, so the next screen
        // starts without either.
        if (!ChatPreferences.isOverlayShown(this) &&
                CommonLibApp.getInstance().getOverlayView() != null) {
            CommonLibApp.getInstance().getOverlayView().setVisibility(View.GONE);
        }
        ChatPreferences.setOverlayShown(this, false);
        CommonLibApp.getInstance().setSupportProduct(null);
    }
}
