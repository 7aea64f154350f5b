/*
 * Shows a vertical list of category names in which a single position is drawn as selected, with
 * its tag visible, highlight text colour and a white background; the other rows get a hidden tag
 * and the main background. The selection lives in the adapter: a tap on a different row moves it,
 * redraws the rows and then calls the listener. A tap on the row that is already selected does
 * nothing.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

/**
 * The column of top categories beside the category pages: the selected one is marked and
 * highlighted, and a tap on another one is passed to the listener.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<ProductType> types;
    /**
     * Index into types; 0 means the first category starts selected.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public ProductCategoryAdapter(Context context, List<ProductType> types) {
        this.context = context;
        this.types = types;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.mbusiness_item_category_first, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameView.setText(types.get(position).getName());
        // Every visual property is set in both branches, so a recycled row never keeps the
        // selected look of its former position.
        boolean selected = position == selectedPosition;
        holder.selectTag.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.nameView.setTextColor(context.getResources().getColor(selected
                ? R.color.text_color_high_light : R.color.r_color_major));
        holder.nameView.setBackgroundColor(context.getResources().getColor(selected
                ? R.color.white : R.color.bg_main));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View selectTag;
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            selectTag = itemView.findViewById(R.id.type_model_select_tag);
            nameView = (TextView) itemView.findViewById(R.id.type_model_type_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position as currently laid out. It is read
                    // at tap time because the holder is created once and then rebound to other
                    // positions.
                    int position = getLayoutPosition();
                    if (position != selectedPosition) {
                        selectedPosition = position;
                        // A full refresh redraws both the old and the new selected row, and the
                        // listener runs only for an actual change, after the redraw is requested.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }
}
