/*
 * Flattens banners and products into the MultiplyItem list that MultiTypeAdapter renders by item
 * type. The list is created once and given to the superclass. updateData then clears and refills
 * it in place and notifies.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;
import java.util.List;

/** A category's banners (one pager row, when there are any) followed by its products, one a row. */
public class CategoryProductAdapter extends MultiTypeAdapter {

    /**
     * The same list object the superclass holds, so refilling it changes what is shown.
     */
    private final List<MultiplyItem> items;

    public CategoryProductAdapter(Context context, List<NewBanner> banners, List<Product> products) {
        this(context, new ArrayList<MultiplyItem>());
        updateData(banners, products);
    }

    private CategoryProductAdapter(Context context, List<MultiplyItem> items) {
        super(context, items);
        this.items = items;
    }

    public void updateData(List<NewBanner> banners, List<Product> products) {
        items.clear();
        // Null or empty banners add no banner item, so the products then start at position 0.
        if (banners != null && !banners.isEmpty()) {
            MultiplyItem item = new MultiplyItem();
            // Type 0 carries all banners in a single item. Each product gets its own type 2 item
            // below.
            item.setItemType(0);
            item.setBannerList(banners);
            items.add(item);
        }
        if (products != null) {
            for (Product product : products) {
                MultiplyItem item = new MultiplyItem();
                item.setItemType(2);
                item.setProduct(product);
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
