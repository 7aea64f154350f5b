package com.ixdelin.mobile.module.common.activities;

import com.ixdelin.mobile.module.business.activities.ExpressActivity;

/**
 * Parcel tracking opened from an order (extras "id" the parcel number, "type" the carrier code,
 * "order_id", "is_mall"): the tracking screen of the mall, on the same extras.
 */
public class ExpressWebActivity extends ExpressActivity {
}
