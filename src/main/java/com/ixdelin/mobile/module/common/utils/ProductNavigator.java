package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the mall's product detail screen. It is named by class name, so that the modules that
 * link to a product do not depend on the business module's screens.
 */
public class ProductNavigator {

    private static final String PRODUCT_DETAIL = "com.ixdelin.mobile.module.business.activities.ProductDetailActivity";

    public static void openProduct(Context context, String productId) {
        Intent intent = new Intent().setClassName(context, PRODUCT_DETAIL).putExtra("id", productId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void toProductDetail(Context context, String productId) {
        openProduct(context, productId);
    }
}
