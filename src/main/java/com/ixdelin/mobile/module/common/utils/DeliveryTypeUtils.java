/*
 * Maps an order's express code to the string resource naming its delivery type.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.tianma.yigou.R;

/**
 * The name of an order's delivery type (the order's express code).
 */
public class DeliveryTypeUtils {

    public static String getDeliveryName(Context context, int express) {
        // Codes 2 and 6 share the city name and 3 and 4 the shop name; any code not listed, 1 or
        // an unknown one alike, falls to the express name.
        switch (express) {
            case -2:
                return context.getString(R.string.mcommon_delivery_none);
            case 2:
            case 6:
                return context.getString(R.string.mcommon_delivery_city);
            case 3:
            case 4:
                return context.getString(R.string.mcommon_delivery_shop);
            case 5:
                return context.getString(R.string.mcommon_delivery_point);
            case 7:
                return context.getString(R.string.mcommon_delivery_self_fetch);
            default:
                return context.getString(R.string.mcommon_delivery_express);
        }
    }
}
