/*
 * Puts OrderFragment into the common fragment container and then sets the fragment's toolbar up as
 * this screen's action bar, whose back arrow closes the screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.OrderFragment;

/**
 * My orders (the "border" module) on a screen of its own, as its link module.border.main opens it.
 */
public class OrderActivity extends BaseBusinessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Added only on first creation; after recreation the fragment manager brings the fragment
        // back itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new OrderFragment()).commit();
        }
        // Posted so that the fragment's toolbar exists.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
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
        });
    }
}
