package com.ixdelin.mobile.module.common.widget.addresspick;

/**
 * The area picked (the code of its smallest level) and the street written.
 */
public interface OnAddressSelectListener {
    void onAddressSelected(int zoneCode, String street);
}
