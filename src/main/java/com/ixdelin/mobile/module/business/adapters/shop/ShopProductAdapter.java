/*
 * Shows a capped set of shop products in one of five visual styles, all inside a single
 * RecyclerView. The style passed to the constructor is also the view type of every row, so each
 * holder is created and bound the same way. createProductViewHolder inflates the layout for that
 * style and sets up one shared ProductViewHelper with the item width and layout type.
 * bindProductViewHolder then uses that helper to fill each row with either the list binding or the
 * grid binding. Because the helper is shared, its settings apply to every row this adapter binds.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class ShopProductAdapter extends RecyclerView.Adapter {

    private List<Product> products;
    private Context context;
    /**
     * Fixed for the adapter's lifetime: it chooses the row count cap, the inflated layout and the
     * binding path.
     */
    private int style;
    /**
     * One helper serves every holder, so the width and layout type set during view creation are
     * what later binds use.
     */
    private ProductViewHelper helper;

    /**
     * Width passed to the helper for the current style, where -1 marks the full-width big-image
     * style 5.
     */
    int itemWidth;

    public ShopProductAdapter(Context context, List<Product> products, int style) {
        this.products = products;
        this.context = context;
        this.style = style;

        helper = new ProductViewHelper(context, this, DisplayUtils.dp2px(context, 5));
    }

    @Override
    public int getItemViewType(int position) {
        return style;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing; otherwise the count is capped by style, so 10 products in
        // style 3 show 6 and in style 5 show 2.
        if (products == null)
            return 0;

        if (style == 5)
            return Math.min(products.size(), 2);

        else if (style == 2 || style == 1)
            return Math.min(products.size(), 4);

        else if (style == 3 || style == 4)
            return Math.min(products.size(), 6);

        return products != null ? products.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProductViewHolder((ProductViewHelper.ProductViewHolder) holder, position);
    }

    /**
     * Since getItemViewType always returns style, viewType here equals style, and this runs once
     * for each holder RecyclerView creates.
     */
    public ProductViewHelper.ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView;
        if (viewType == 1) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_small_one, parent, false);
            itemWidth = 100;
            helper.setLayoutType(1);
        } else if (viewType == 2) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_two, parent, false);
            itemWidth = 160;
            helper.setLayoutType(2);
        } else if (viewType == 3) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_three, parent, false);
            itemWidth = 100;
        } else if (viewType == 4) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_two_column_small, parent, false);
            itemWidth = 60;
        } else if (viewType == 5) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_big_one, parent, false);
            itemWidth = -1;
            helper.setBigImage(true);
            helper.setLayoutType(3);
            helper.setFullWidth(true);
        } else {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_small_one, parent, false);
            itemWidth = 100;
            helper.setLayoutType(1);
        }

        // Applied after the branch, so the width chosen there is the one the shared helper keeps
        // for binding.
        helper.setItemWidth(itemWidth);
        return new ProductViewHelper.ProductViewHolder(convertView);
    }

    public void bindProductViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
        // The card corner radius is applied only when an area config exists and the inflated
        // layout has a card_view.
        if (AreaTypeUtils.getInstance().getConfig() != null && holder.rootView.findViewById(BusinessResource.ViewIds.card_view) != null)
            AppConfigUtil.setCardStyle(holder.rootView.findViewById(BusinessResource.ViewIds.card_view), true, AreaTypeUtils.getInstance().getConfig().cardRadius);

        // Styles 1, 2 and 5 use the full product binding with its position; styles 3 and 4 use the
        // grid binding without a position.
        if (style == 1 ||
                style == 2 ||
                style == 5) {
            helper.bindProduct(holder, products.get(position), position);
        } else if (style == 4) {
            helper.bindGridProduct(holder, products.get(position));
        } else if (style == 3) { // 三列
            helper.bindGridProduct(holder, products.get(position));
        }
    }
}
