/*
 * Shows two groups in one RecyclerView: first every element of the given list, then the bottom
 * results of the reserve area, if it has any. Positions run across both groups: with 3 listed
 * items and 2 area items, getItemCount is 5, positions 0 to 2 read the list, and position 4 reads
 * area item 1. Each row uses the platform two-line layout for name and price and opens the
 * reservation detail with the item's id.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.utils.PriceUtils;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.Collections;
import java.util.List;

/**
 * Rows of reservation items: name and price of the listed items, then of the items the area set
 * with setReserveArea recommends below the search. A tap opens the item's detail.
 */
public class ReserveSearchAdapter extends RecyclerView.Adapter<ReserveSearchAdapter.ViewHolder> {

    private final Context context;
    /**
     * Typed as a list of anything, but each element is cast to ReserveItem when bound, so the list
     * must hold only those.
     */
    private final List<?> items;
    private ReserveArea reserveArea;

    public ReserveSearchAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    public void setReserveArea(ReserveArea reserveArea) {
        // Does not notify; the caller has to refresh the adapter for the new area rows to appear.
        this.reserveArea = reserveArea;
    }

    private List<ReserveItem> areaItems() {
        // A missing area, result or results list yields an empty list, so the adapter then shows
        // only the listed items.
        if (reserveArea == null || reserveArea.getResult() == null || reserveArea.getResult().getSearchPageBottomResults() == null) {
            return Collections.emptyList();
        }
        return reserveArea.getResult().getSearchPageBottomResults();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReserveItem item = position < items.size() ? (ReserveItem) items.get(position) : areaItems().get(position - items.size());
        holder.name.setText(item.getName());
        holder.price.setText(context.getString(R.string.product_price, PriceUtils.formatPrice(item.getPrice())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ReserveDetailActivity.class).putExtra("id", item.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + areaItems().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            price = view.findViewById(android.R.id.text2);
        }
    }
}
