/*
 * A RecyclerView adapter that shows a list of Product items and inflates the same item layout for
 * every row. A single ProductViewHelper, created with this adapter and an item spacing, does all
 * the binding. The picture size is pushed to the helper as each holder is created, before binding
 * uses it.
 */
package com.ixdelin.mobile.module.business.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.DensityUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class LevelBenefitBBCProductAdapter extends RecyclerView.Adapter<ProductViewHelper.ProductViewHolder> {

    private List<Product> mProducts;
    private Context mContext;
    private ProductViewHelper mHelper;
    private int picSize;

    public LevelBenefitBBCProductAdapter(List<Product> list, Context c) {
        // The list is held by reference, not copied, so a caller's edits to it show up only after
        // the adapter is notified.
        mProducts = list;
        mContext = c;
        mHelper = new ProductViewHelper(c, this, DensityUtils.getItemSpacing(c, 3));
    }

    @Override
    public ProductViewHelper.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The picture size is fixed at 160, and both picSize and the helper are set to it again on
        // every holder creation.
        int w = 160;
        picSize = w;
        mHelper.setPicSize(w);
        View mView = null;
        mView = LayoutInflater.from(mContext).inflate(BusinessResource.LayoutIds.mbusiness_item_product_two, parent, false);
        return new ProductViewHelper.ProductViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
        Product p;
        // position must be a valid index into mProducts; the helper receives the product, a false
        // flag and the position unchanged.
        p = mProducts.get(position);
        mHelper.bind(holder, p, false, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mProducts == null ? 0 : mProducts.size();
    }
}
