package com.ixdelin.mobile.module.business.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.PriceUtils;

/**
 * Fills a "hot area" (recommended products under a list): one row per product with its title and
 * price, opening the product; the area is hidden when it has no products.
 */
public class HotAreaBinder {

    private final int spacing;

    public HotAreaBinder(int spacing) {
        this.spacing = spacing;
    }

    public void bind(View hotArea, ProductArea area) {
        if (!(hotArea instanceof ViewGroup) || area == null || area.getProducts() == null || area.getProducts().isEmpty()) {
            hotArea.setVisibility(View.GONE);
            return;
        }
        hotArea.setVisibility(View.VISIBLE);
        ViewGroup group = (ViewGroup) hotArea;
        group.removeAllViews();
        for (final Product product : area.getProducts()) {
            TextView row = new TextView(hotArea.getContext());
            row.setPadding(spacing, spacing, spacing, spacing);
            row.setText(product.getTitle() + "  ¥" + PriceUtils.formatPrice(product.getPrice()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanicUtils.openProductDetail(v.getContext(), product.getId());
                }
            });
            group.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Round product pictures; the rows here show no pictures, so the look stays as it is. */
    public HotAreaBinder setCircular(boolean circular) {
        return this;
    }
}
