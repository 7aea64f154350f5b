/*
 * Binds a list of groups to plain padded TextViews showing each title and reports taps by
 * position. The adapter keeps the caller's list object, so after changing that list the caller
 * must notify the adapter before the RecyclerView shows the change.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.listeners.OnItemClickListener;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.im.models.Group;

import java.util.List;

/**
 * Found groups by title; a tap goes to the listener with the row's position.
 */
public class GroupSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Group> groups;
    private final OnItemClickListener listener;

    public GroupSearchAdapter(Context context, List<Group> groups, OnItemClickListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code; the 12 dp padding is converted to pixels for the current screen
        // density.
        TextView view = new TextView(context);
        int pad = DensityUtils.dpToPx(context, 12);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed; it holds
        // nothing beyond itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(groups.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time through getAdapterPosition, not the bound
                // position, so it follows items that have moved; while an update is pending it can
                // be NO_POSITION (-1), which is passed on as is.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
