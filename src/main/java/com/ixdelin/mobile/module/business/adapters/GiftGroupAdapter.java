/*
 * Shows one row per gift group, each row holding a title with the group's condition amount and a
 * nested list driven by a GiftProductAdapter for that group's index. All child adapters share the
 * same gifts list and the same initial checkedProducts. When any child reports a selection change,
 * this adapter forwards it to its own listener, drops checkedProducts and rebinds every group.
 * That rebinding rebuilds every child list, so selections cleared in other groups become visible.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.Gift;

import java.util.List;

public class GiftGroupAdapter extends RecyclerView.Adapter<GiftGroupAdapter.GiftGroupViewHolder> {

    private Context context;
    private int maxAmount;
    /**
     * The initial selection, passed to each child adapter to pre-check matching products; it is
     * set to null after the first user change, so afterwards only the products' own checked flags
     * count.
     */
    private List<Gift.GiftProduct> checkedProducts;
    private List<Gift> gifts;
    private GiftProductAdapter.OnSelectionChangedListener listener;

    public GiftGroupAdapter(int maxAmount, List<Gift> gifts, List<Gift.GiftProduct> checkedProducts, GiftProductAdapter.OnSelectionChangedListener listener) {
        this.gifts = gifts;
        this.maxAmount = maxAmount;
        this.listener = listener;
        this.checkedProducts = checkedProducts;
    }

    @Override
    public GiftGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is only captured here, and onBindViewHolder relies on it, which works
        // because RecyclerView always creates a holder before binding it.
        context = parent.getContext();
        View itemview = LayoutInflater.from(context).inflate(com.ixdelin.mobile.module.business.R.layout.mbusiness_item_gift_container, parent, false);
        return new GiftGroupViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(GiftGroupViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        // Integer division by 100 drops the remainder, so for example 1999 is shown as 19.
        holder.groupTitle.setText(String.format(context.getString(com.ixdelin.mobile.module.business.R.string.active_item_content_giveaway), gift.getConditionsAmount() / 100));
        // A new child adapter is built on every bind; it is given this group's index and reads its
        // products from the shared gifts list.
        holder.recyclerView.setAdapter(new GiftProductAdapter(context, position, checkedProducts, maxAmount, gifts, new GiftProductAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                // After a user change the initial selection no longer applies
                checkedProducts = null;
                // Rebinding every group rebuilds each nested adapter from the models, whose
                // checked flags the child just changed.
                notifyDataSetChanged();
            }
        }));
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public int getItemCount() {
        // A null gifts list shows no groups rather than failing.
        return gifts == null ? 0 : gifts.size();
    }

    public static class GiftGroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;
        RecyclerView recyclerView;
        View itemView;

        public GiftGroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            groupTitle = (TextView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.group_title);
            recyclerView = (RecyclerView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.recycler_view);
        }
    }
}
