/*
 * Binds a list of category names to rows that reuse the first-level category layout with its
 * selection tag hidden, and reports a tapped row's category to the listener given at construction.
 * The list is read at bind time, so changes the caller makes to it show up after the caller
 * notifies.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.callback.ProductTypeSelectListener;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

/**
 * The product categories as a list of names; a tap hands the category to the listener. The list
 * is the caller's and is changed in place.
 */
public class ProductTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ProductType> types;
    private final ProductTypeSelectListener listener;
    private final Context context;

    public ProductTypeAdapter(List<ProductType> types, ProductTypeSelectListener listener, Context context) {
        this.types = types;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_first, parent, false);
        // Hidden once per inflated row; nothing in this adapter shows it again, so rebinding never
        // has to touch it.
        view.findViewById(R.id.type_model_select_tag).setVisibility(View.GONE);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the name view
        // is looked up on each bind rather than kept in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ProductType type = types.get(position);
        ((TextView) holder.itemView.findViewById(R.id.type_model_type_name)).setText(type.getName());
        // Rebinding replaces the listener, so a tap reports the category captured for the row's
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
