/*
 * Opens the shopping cart only for a logged-in user; otherwise it starts the login flow and
 * finishes at once without setting any content. For a logged-in user it hosts CartFragment, tagged
 * with a string resource, adding it only when there is no saved state so that a recreated activity
 * keeps its restored fragment. It then posts toolbar setup, which makes the navigation button
 * finish the activity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.CartFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class CartActivity extends BaseBusinessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!UserManager.getInstance().isLogin(this)){
            LoginNavigator.navigateToLogin(this);
            finish();
        }else {
            setContentView(BusinessResource.LayoutIds.mcommon_activity_fragment_container);
            if (savedInstanceState == null) {
                CartFragment fragment = new CartFragment();
                getSupportFragmentManager().beginTransaction().add(BusinessResource.ViewIds.fragment_container, fragment, getString(BusinessResource.StringIds.module_bcart_name)).commit();
            }
            // Toolbar setup is posted to run after onCreate returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initToolbar();
                }
            });
        }
    }

    private void initToolbar() {
        // Expects the toolbar view to exist by the time this posted call runs; this version,
        // unlike BusinessActivity's, has no null check.
        Toolbar mToolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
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
