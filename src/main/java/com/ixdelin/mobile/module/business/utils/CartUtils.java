package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.models.Order;

/**
 * "Buy again" under the name the submitted-orders screen uses; see ReorderHelper.
 */
public class CartUtils {

    public interface OnAddedListener extends ReorderHelper.OnAddedListener {
    }

    public static void addOrderToCart(Context context, Order order, OnAddedListener listener) {
        ReorderHelper.addToCart(context, order, listener);
    }
}
