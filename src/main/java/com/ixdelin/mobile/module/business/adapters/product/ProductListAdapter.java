/*
 * Shows a list of Product objects as small product cards, horizontally or vertically, with an
 * optional trailing More card. Card binding is handed to a ProductViewHelper, which is created on
 * the first onCreateViewHolder and shared by all cards. The More card instead starts
 * ShopSecondaryCategoryProductsActivity with the kind, title, shop id, management id and start
 * time stored by the setters. setShowMore changes the item count without notifying, while the More
 * card reads its values at tap time.
 */
package com.ixdelin.mobile.module.business.adapters.product;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;
import com.tianma.yigou.R;

import java.util.List;

/**
 * A strip of product cards of an activity area (flash sale, group buy, full reduction); with
 * showMore a last card opens all the area's products.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type of the More card; product positions use type as their view type instead.
     */
    private static final int TYPE_MORE = -1;
    private final boolean horizontal;
    private final List<Product> products;
    /** The area's kind (11 flash sale of the mall home, 23 of a shop home); 0 when not given. */
    private final int type;
    /**
     * Created lazily because it needs a context, which comes with the first parent.
     */
    private ProductViewHelper helper;
    private String title;
    private long startTime;
    private String mallId;
    private int managementId;
    private boolean showMore;

    public ProductListAdapter(boolean horizontal, List<Product> products) {
        this(horizontal, products, 0);
    }

    public ProductListAdapter(boolean horizontal, List<Product> products, int type) {
        this.horizontal = horizontal;
        this.products = products;
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** When the flash-sale period starts, in ms. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public ProductListAdapter setMallId(String mallId) {
        this.mallId = mallId;
        return this;
    }

    public ProductListAdapter setManagementId(int managementId) {
        this.managementId = managementId;
        return this;
    }

    public ProductListAdapter setShowMore(boolean showMore) {
        this.showMore = showMore;
        return this;
    }

    @Override
    public int getItemCount() {
        // The More card is added only when there are products, e.g. 5 products with showMore give
        // 6 items, and 0 products give 0.
        int count = products == null ? 0 : products.size();
        return count + (showMore && count > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last product get TYPE_MORE; a null list makes every position the More
        // card.
        return products != null && position < products.size() ? type : TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, true);
            // Layout type 2 for a horizontal strip and 1 otherwise, fixed for the helper's
            // lifetime since it is set only here.
            helper.setLayoutType(horizontal ? 2 : 1);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_product_more, parent, false)) {
            };
        }
        // All product positions use the small card layout, whatever their view type.
        return new ProductViewHelper.ProductViewHolder(inflater.inflate(R.layout.mbusiness_item_product_small_one, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Product cards bind through the helper; any other holder is the More card.
        if (holder instanceof ProductViewHelper.ProductViewHolder) {
            helper.bind((ProductViewHelper.ProductViewHolder) holder, products.get(position), position);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read when tapped, so setters called after binding still apply.
                Intent intent = new Intent(v.getContext(), ShopSecondaryCategoryProductsActivity.class);
                intent.putExtra("come_from", type);
                intent.putExtra("title_name", title);
                intent.putExtra("shop_id", mallId);
                intent.putExtra("management_id", managementId);
                intent.putExtra("start_time", startTime);
                v.getContext().startActivity(intent);
            }
        });
    }
}
