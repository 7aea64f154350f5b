package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;

/**
 * One store on the map: the store screens pass the intent_key_* extras, which are handed to
 * MapNaviActivity's own keys with the name and address shown.
 */
public class StoreMapActivity extends MapNaviActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getIntent().putExtra("name", extras.getString("intent_key_name", ""));
            getIntent().putExtra("address_detail", extras.getString("intent_key_address", ""));
            getIntent().putExtra("latitude", extras.getDouble("intent_key_latitude"));
            getIntent().putExtra("longitude", extras.getDouble("intent_key_longitude"));
            getIntent().putExtra("show_address", true);
        }
        super.onCreate(savedInstanceState);
    }
}
