package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * The address last used for an order, and the pick-up point last chosen for an address (per mall,
 * and the latest for the address whatever the mall), kept in the preferences file "address_prefs"
 * so the next checkout can preselect them.
 */
public class AddressPrefs {
    private static final String FILE = "address_prefs";

    public static void saveLastAddressId(Context context, String addressId) {
        PrefUtil.putString(context, FILE, "last_address_id", addressId);
    }

    public static String getLastAddressId(Context context) {
        return PrefUtil.getString(context, FILE, "last_address_id", null);
    }

    public static String getAddressId(Context context) {
        return getLastAddressId(context);
    }

    public static String getSavedAddressId(Context context) {
        return getLastAddressId(context);
    }

    public static void saveDeliveryPointId(Context context, String addressId, String mallId, String pointId) {
        PrefUtil.putString(context, FILE, "point_" + addressId + "_" + mallId, pointId);
        PrefUtil.putString(context, FILE, "point_" + addressId, pointId);
    }

    public static String getDeliveryPointId(Context context, String addressId, String mallId) {
        return PrefUtil.getString(context, FILE, "point_" + addressId + "_" + mallId, null);
    }

    public static String getDeliveryPointId(Context context, String addressId) {
        return PrefUtil.getString(context, FILE, "point_" + addressId, null);
    }
}
