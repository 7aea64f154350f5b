/*
 * Puts an optional header row in front of the products. Position 0 is the header only while a
 * brand is set, and every product position is shifted by headerCount. All product rows are built
 * and bound by one ProductViewHelper, created lazily with the first product row's context.
 * setBrand redraws everything because adding the header moves every position.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/**
 * A brand's products as rows, under a header with the brand's logo and name once the brand is
 * known. The product list is the caller's and is changed in place.
 */
public class BrandProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int PRODUCT = 1;

    private final List<Product> products;
    private Brand brand;
    private ProductViewHelper helper;

    public BrandProductAdapter(List<Product> products) {
        this.products = products;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 or 1. With a brand and 3 products the count is 4, and a product's index is its
     * position minus 1.
     */
    private int headerCount() {
        return brand == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? HEADER : PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            // An anonymous subclass is used because ViewHolder is abstract. The header keeps no
            // fields, so its views are looked up when it is bound.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_brand_header, parent, false)) {
            };
        }
        // Built once and reused for every product row, taking the context of the first product row
        // created.
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, true);
        }
        return new ProductViewHelper.ProductViewHolder(inflater.inflate(R.layout.mbusiness_item_product_small_one, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a product holder is the header. The header exists only while
        // brand is non-null, so brand is set whenever it is bound.
        if (holder instanceof ProductViewHelper.ProductViewHolder) {
            // With a header, position 3 reads products index 2; without one, it reads index 3.
            helper.bind((ProductViewHelper.ProductViewHolder) holder, products.get(position - headerCount()), position);
            return;
        }
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_brand_name)).setText(brand.getName());
        ImageLoader2.with(view.getContext()).load(brand.getLogo()).placeholder(R.drawable.def_item)
                .into((ImageView) view.findViewById(R.id.iv_brand_logo));
    }

    @Override
    public int getItemCount() {
        return headerCount() + products.size();
    }
}
