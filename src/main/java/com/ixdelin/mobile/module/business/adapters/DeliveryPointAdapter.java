/*
 * Shows each pick-up point as a CheckBox row labelled with its name and forwards taps to the
 * listener. A row is checked when the point's object id equals selectedId. setSelectedId only
 * stores the id, so the caller must notify the adapter to redraw.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The pick-up points to choose from, one row each; the point already chosen is ticked, and a tap
 * picks a point.
 */
public class DeliveryPointAdapter extends RecyclerView.Adapter<DeliveryPointAdapter.Holder> {

    public interface OnPointSelectListener {
        void onPointSelected(DeliveryPoint point);
    }

    private final List<DeliveryPoint> points;
    private final OnPointSelectListener listener;
    /**
     * Null until set, meaning no row is checked. Points with a null id are never checked.
     */
    private String selectedId;

    public DeliveryPointAdapter(List<DeliveryPoint> points, OnPointSelectListener listener) {
        this.points = points;
        this.listener = listener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_order_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DeliveryPoint point = points.get(position);
        holder.row.setText(point.getName());
        // The checked state is rewritten on every bind, so recycled rows drop old ticks. A tap
        // also toggles the box itself until the next bind.
        holder.row.setChecked(point.getObjectId() != null && point.getObjectId().equals(selectedId));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPointSelected(point);
            }
        });
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox row;

        Holder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be a CheckBox.
            row = (CheckBox) itemView;
        }
    }
}
