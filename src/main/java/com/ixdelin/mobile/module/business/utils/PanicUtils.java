package com.ixdelin.mobile.module.business.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around flash-sale (panic) products and opening a product.
 */
public class PanicUtils {

    /** Opens the mall product detail screen of the given product id. */
    public static void openProductDetail(Context context, String productId) {
        Intent intent = new Intent().setClassName(context,
                "com.ixdelin.mobile.module.business.activities.ProductDetailActivity");
        intent.putExtra("id", productId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Buying a group product again starts from its detail screen, where a group is chosen. */
    public static void rebuyGroupProduct(Context context, String productId) {
        openProductDetail(context, productId);
    }

    /** A flash-sale (panic) product: the switch on and promotion type 0 or 6, running or not. */
    public static boolean isPanicProduct(Product product) {
        return product != null && product.isPanicSwitch() && (product.getPromotionType() == 0 || product.getPromotionType() == 6);
    }

    /** A flash sale running now: between its begin and end and not closed (status 2). */
    public static boolean isPanicBuy(Product product) {
        long now = System.currentTimeMillis();
        return isPanicProduct(product) && product.getPanicStatus() != 2
                && now >= product.getPanicBegin() && now < product.getPanicEnd();
    }

    public static boolean isPanic(Product product) {
        return isPanicBuy(product);
    }

    /** The flash-sale price applies now. */
    public static boolean isSpecialPrice(Product product) {
        return isPanicBuy(product);
    }

    /** A pre-sale product: promotion type 7 with its pre-sale settings. */
    public static boolean isPresellProduct(Product product) {
        return product != null && product.getPromotionType() == 7 && product.getPresell() != null;
    }

    /** The names of a product's categories, in their order. */
    public static List<String> extractCategoryNames(List<Product.Category> categories) {
        List<String> names = new ArrayList<>();
        if (categories != null) {
            for (Product.Category category : categories) {
                names.add(category.getName());
            }
        }
        return names;
    }

    public static void openProduct(Context context, String productId) {
        openProductDetail(context, productId);
    }
}
