package com.ixdelin.mobile.module.common.activities;

/**
 * Keyword search of the member's delivery addresses: returns the typed text under
 * "intent_key_result_txt", as the delivery point search does.
 */
public class UserDeliverySearchActivity extends DeliveryPointSearchActivity {
}
