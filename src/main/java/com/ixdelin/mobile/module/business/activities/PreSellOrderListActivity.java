/*
 * Hosts an order list fragment created with argument 7 and forwards network changes to it. On
 * first launch the fragment is added under a tag. After recreation the framework has already
 * restored it, so it is looked up by that tag instead, since adding it again would stack a second
 * copy.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.OrderItemFragment;

public class PreSellOrderListActivity extends BaseBusinessActivity {

    /**
     * Kept so network changes can be forwarded; null only if no fragment with the tag is found
     * after recreation.
     */
    private OrderItemFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pre_sell_order_list);
        if (savedInstanceState == null) {
            orderFragment = OrderItemFragment.newInstance(7);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, orderFragment,
                    getString(R.string.module_product_name)).commit();
        } else {
            orderFragment = (OrderItemFragment) getSupportFragmentManager().findFragmentByTag(
                    getString(R.string.module_product_name));
        }
        // Posting delays toolbar setup until after onCreate returns, on a later pass of the main
        // thread's message queue.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isNetworkOn) {
        super.onNetworkChanged(isNetworkOn);
        // Network changes reach the fragment once it was created or restored in this instance.
        if (orderFragment != null)
            orderFragment.onNetworkChanged(isNetworkOn);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pre_sell_title);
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
