package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.models.Order;

/**
 * Cart helpers of the order screens.
 */
public class BusinessCartUtils {

    public interface CartCallback {
        void onCart();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** "Buy again": the order's products go back into the cart, then the callback opens it. */
    public static void goToCart(Context context, Order order, final CartCallback callback) {
        ReorderHelper.addToCart(context, order, new ReorderHelper.OnAddedListener() {
            @Override
            public void onAdded() {
                callback.onCart();
            }
        });
    }
}
