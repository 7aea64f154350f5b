/*
 * Binds a full, uncapped list of shop products in either a single-item row layout or a two-per-row
 * layout, both chosen by a style that can change later. One ProductViewHelper is shared by every
 * holder. Each bind therefore resets the helper's width and layout type for that row before
 * binding, so the values left by view creation do not carry into it.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class ShopProductListAdapter extends RecyclerView.Adapter {

    private List<Product> products;
    private Context context;
    private int style;
    private ProductViewHelper helper;

    public ShopProductListAdapter(Context context, List<Product> products, int style) {
        this.products = products;
        this.context = context;
        this.style = style;

        helper = new ProductViewHelper(context, this, DisplayUtils.dp2px(context, 5));

    }

    /**
     * Every position then reports the view type for the new style, which affects holders created
     * or bound after this call.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public int getItemViewType(int position) {
        // Style 2 maps to view type 1, the small single layout at width 100; every other style
        // maps to type 2, the two-per-row layout at width 160.
        return style == 2 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; the full size is shown with no cap.
        return products.size();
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
     * Both layouts have their card styling cleared as soon as they are inflated.
     */
    public ProductViewHelper.ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView;
        if (viewType == 1) {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_small_one, parent, false);
            AppConfigUtil.clearCardStyle(convertView.findViewById(BusinessResource.ViewIds.card_view));
            helper.setItemWidth(100);
            helper.setLayoutType(1);
        } else {
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_two, parent, false);
            AppConfigUtil.clearCardStyle(convertView.findViewById(BusinessResource.ViewIds.card_view));
            helper.setItemWidth(160);
            helper.setLayoutType(2);
        }

        return new ProductViewHelper.ProductViewHolder(convertView);
    }

    public void bindProductViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
        Product product = products.get(position);
        // The shared helper is reset on every bind, so its settings match this row even if another
        // view type was created or bound just before.
        if (getItemViewType(position) == 1) {
            helper.setItemWidth(100);
            helper.setLayoutType(1);
        } else {
            helper.setItemWidth(160);
            helper.setLayoutType(2);
        }
        helper.bindProduct(holder, product, position);
    }
}
