/*
 * Drives a product RecyclerView whose row layout follows a single grid flag. The view type is
 * derived from that flag, so flipping it and notifying makes the RecyclerView inflate holders of
 * the other layout. All binding goes through one shared ProductViewHelper, which is created with
 * the first holder and reconfigured before each bind.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A product list shown as rows (list mode) or as two-column cards (grid mode). The list is kept by
 * reference: callers change it in place and notify.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductViewHelper.ProductViewHolder> {

    private final List<Product> products;
    private boolean gridMode;
    private ProductViewHelper helper;

    public ProductAdapter(List<Product> products) {
        this.products = products;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        // A full refresh is needed because every position changes view type at once.
        notifyDataSetChanged();
    }

    /** Flips between list and grid rows. */
    public void switchLayout() {
        setGridMode(!gridMode);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 2 : 1;
    }

    @Override
    public ProductViewHelper.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created lazily because the parent's context is first available here; the same helper
        // then serves every holder.
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, true);
        }
        int layout = viewType == 2 ? R.layout.mbusiness_item_product_two : R.layout.mbusiness_item_product_small_one;
        return new ProductViewHelper.ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
        // The helper is shared, so its show type and item width must be reset from this holder's
        // type on every bind; otherwise a grid card bound after a list row would keep the row's
        // settings.
        helper.setShowType(holder.getItemViewType());
        helper.setItemWidth(holder.getItemViewType() == 2 ? 160 : 100);
        helper.bind(holder, products.get(position), position);
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }
}
