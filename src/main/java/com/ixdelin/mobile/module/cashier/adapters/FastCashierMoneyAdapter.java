/*
 * Binds the quick amounts to tiles in a RecyclerView, formatting each amount with PriceFormatter.
 * A tap marks that tile selected, rebinds every tile so the old one clears, then passes the
 * position to the ItemClickListener. The selected index is the only state kept between binds.
 */
package com.ixdelin.mobile.module.cashier.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.models.FastCashierMoney;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * The quick-amount tiles of the cashier desk. A tapped tile is shown selected (-1: none) and
 * reported to the item click listener.
 */
public class FastCashierMoneyAdapter extends RecyclerView.Adapter<FastCashierMoneyAdapter.Holder> {

    private final List<FastCashierMoney> items;
    private ItemClickListener itemClickListener;
    /**
     * -1 selects no tile, since no adapter position equals it.
     */
    private int selectedPosition = -1;

    public FastCashierMoneyAdapter(List<FastCashierMoney> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds every tile, so the old selection clears and the new one shows
     * in one pass.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mcashier_item_fast_money, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.amount.setText(PriceFormatter.format(items.get(position).getAmount()));
        // The selected state on the text drives any selected-state drawable or colour the tile
        // layout defines.
        holder.amount.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured at bind time, because positions can shift
                // after binding; while a tile is being removed it is -1, which clears the
                // selection and reaches the listener as -1.
                int position = holder.getAdapterPosition();
                setSelectedPosition(position);
                if (itemClickListener != null) {
                    // The listener gets only the position; it must look up the amount in its own
                    // list.
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView amount;

        Holder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.tv_money);
        }
    }
}
