/*
 * Rebuilds each order line as a cart entry and either merges it into an equal entry that
 * CartManager already holds or adds it as a new one. The listener is called once, after the loop
 * and on the calling thread. It is also called when the order has no items.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Item;

import java.util.List;

/**
 * "Buy again": puts the products of a past order back into the local cart, ticked, with the
 * counts of that order; a product already in the cart gets the order's count added to it.
 */
public class ReorderHelper {

    public interface OnAddedListener {
        void onAdded();
    }

    public static void addToCart(Context context, Order order, OnAddedListener listener) {
        CartManager cart = CartManager.getInstance(context);
        if (order.getItems() != null) {
            for (Item item : order.getItems()) {
                // Gift lines are skipped, so a free gift never goes back into the cart.
                if (item.isGift()) {
                    continue;
                }
                ProductData product = new ProductData();
                product.setId(String.valueOf(item.getProductId()));
                product.setCustomAttrKey(item.getCustomAttrKey() == null ? "" : item.getCustomAttrKey());
                product.setTitle(item.getTitle());
                product.setImageUrl(item.getCoverIcon());
                product.setPrice(item.getPrice());
                product.setAttrContent(item.getCustomAttrInfo());
                product.setMallId(order.getMallId());
                product.setMallTitle(order.getMallTitle());
                product.setCount(item.getCount());
                product.setValid(true);
                product.setChecked(true);
                List<ProductData> held = cart.getProducts();
                // The match uses ProductData.equals, so that method decides which held entry
                // counts as the same product. Example: the cart holds a count of 2, the order line
                // has 3, and the entry becomes 5 and ticked. The new object is then dropped.
                int index = held.indexOf(product);
                if (index >= 0) {
                    ProductData same = held.get(index);
                    same.setCount(same.getCount() + item.getCount());
                    same.setChecked(true);
                    cart.updateProduct(same);
                } else {
                    cart.addProduct(product);
                }
            }
        }
        // A null listener is allowed.
        if (listener != null) {
            listener.onAdded();
        }
    }
}
