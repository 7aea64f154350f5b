package com.ixdelin.mobile.module.common.utils;

import android.text.TextUtils;

/**
 * Address text helpers.
 */
public class AddressUtils {

    /**
     * Joins an address stored as separated parts ("province,city,district,street" or with "|")
     * into one line. A part equal to the one before it (a city that is also its province) is
     * written once. Null stays null.
     */
    public static String formatAddress(String address) {
        if (address == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        String last = null;
        for (String part : address.split("[,|]")) {
            part = part.trim();
            if (!TextUtils.isEmpty(part) && !part.equals(last)) {
                text.append(part);
                last = part;
            }
        }
        return text.toString();
    }
}
