/*
 * Hosts one store-list screen: it fills a layout that has a single fragment container with a
 * StoreListFragment built from the ArrayList of ReserveStore passed as the "stores" extra.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.reverse.fragments.StoreListFragment;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.tianma.yigou.R;

import java.util.ArrayList;

/**
 * Picks one of the stores passed in "stores" (StoreListFragment hands back the row as "store").
 */
public class ReserveStoreActivity extends ReserveBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // The cast is unchecked, and a missing "stores" extra reaches newInstance as null.
        // replace, rather than add, keeps a recreated activity from stacking a second fragment in
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                StoreListFragment.newInstance((ArrayList<ReserveStore>) getIntent().getSerializableExtra("stores"))).commit();
    }
}
