/*
 * Sets the content layout and toolbar, then places ShopSimpleInfoFragment, built for the given
 * shop id, into the fl_content container.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;

/**
 * Shows one shop's details, passing the shop id from the intent to ShopSimpleInfoFragment.
 */
public class ShopSimpleInfoActivity extends BaseBusinessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_simple_info);
        // The shop's id arrives under "intent_key_shop" (ShopActivity puts its objectId there).
        String shopId = getIntent().getStringExtra("intent_key_shop");
        initToolbar();
        // replace() swaps out whatever fragment is in fl_content, and commit() schedules the
        // change.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, ShopSimpleInfoFragment.newInstance(shopId)).commit();
    }

    /**
     * Uses a fixed string-resource title. The up arrow closes the activity through finish().
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.business_shop_simple_info);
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
