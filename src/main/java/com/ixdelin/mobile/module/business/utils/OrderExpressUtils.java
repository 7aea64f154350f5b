package com.ixdelin.mobile.module.business.utils;

import android.text.TextUtils;

import com.ixdelin.mobile.module.business.models.Order;

/**
 * The parcel of an order sent by courier.
 */
public class OrderExpressUtils {

    /** Whether the order went out as a parcel with a tracking number. */
    public static boolean isExpress(Order order) {
        return !TextUtils.isEmpty(order.getExpressNum());
    }

    /** The carrier (its name, else its code) and the tracking number, e.g. "SF Express SF1001". */
    public static String getExpressText(Order order) {
        String carrier = TextUtils.isEmpty(order.getExpressAlias()) ? order.getExpressCompanyCode() : order.getExpressAlias();
        return (carrier == null ? "" : carrier + " ") + order.getExpressNum();
    }
}
