/*
 * Shows store categories as centred text cells in a RecyclerView and reports taps to a single
 * listener. The selected index lives only in this adapter. Binding colours the cell at that index
 * red and every other cell dark grey. A tap does not change the selection itself, so the highlight
 * moves only when setSelectedPosition is called.
 */
package com.ixdelin.mobile.module.store.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.store.models.StoreCategory;

import java.util.List;

/**
 * The category grid of the popup: one name per cell, the selected one highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<StoreCategory> categories;
    private int selectedPosition;
    private CategoryClickListener listener;

    public CategoryAdapter(List<StoreCategory> categories, int selectedPosition) {
        this.categories = categories;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh rebinds every visible cell, which repaints both the old and the new
        // highlighted cell.
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the plain
        // TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(categories.get(position).getName());
        view.setTextColor(position == selectedPosition ? Color.RED : Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time rather than the bound position, which
                // can be stale after items move; NO_POSITION means the item is being removed or
                // the layout is pending, and the tap is dropped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // The type slot is passed as 0 here.
                    listener.onCategoryClick(position, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
