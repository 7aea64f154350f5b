/*
 * Lists the parcels of an order, showing a carrier name and a tracking number for each. Tapping a
 * parcel starts ExpressActivity with the parcel's company code, its tracking number and the order
 * id passed to the constructor.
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
import com.ixdelin.mobile.module.business.activities.ExpressActivity;
import com.ixdelin.mobile.module.business.models.OrderSplit;

import java.util.List;

/**
 * The parcels of a split order: carrier and tracking number; a tapped parcel opens its tracking.
 */
public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.ParcelHolder> {
    private final List<OrderSplit> parcels;
    private final String orderId;

    public LogisticsAdapter(List<OrderSplit> parcels, String orderId) {
        this.parcels = parcels;
        this.orderId = orderId;
    }

    @Override
    public ParcelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParcelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_express, parent, false));
    }

    @Override
    public void onBindViewHolder(ParcelHolder holder, int position) {
        final OrderSplit parcel = parcels.get(position);
        // The alias is preferred, and the company code is used only when the alias is null; an
        // empty alias is shown as empty.
        holder.carrier.setText(parcel.getExpressAlias() == null ? parcel.getExpressCompanyCode() : parcel.getExpressAlias());
        holder.number.setText(parcel.getExpressNum());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, ExpressActivity.class);
                // The company code is sent, never the alias shown on screen.
                intent.putExtra("type", parcel.getExpressCompanyCode());
                intent.putExtra("id", parcel.getExpressNum());
                intent.putExtra("order_id", orderId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding is never reached for it.
        return parcels == null ? 0 : parcels.size();
    }

    static class ParcelHolder extends RecyclerView.ViewHolder {
        final TextView carrier;
        final TextView number;

        ParcelHolder(View view) {
            super(view);
            // The carrier goes in express_context and the number in express_time, so the view ids
            // differ from what these rows show.
            carrier = view.findViewById(R.id.express_context);
            number = view.findViewById(R.id.express_time);
        }
    }
}
