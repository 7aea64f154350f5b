/*
 * Wraps an inner RecyclerView adapter and appends one footer row inflated from
 * mcommon_recyclerview_footer. Positions below the inner count are delegated unchanged, view types
 * included, and the last position gets TYPE_FOOTER. The constructor registers an observer on the
 * inner adapter that replays its change notifications on the wrapper. Since the footer sits after
 * all inner rows, inner positions need no shifting.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tianma.yigou.R;

/**
 * Shows another adapter's rows followed by the load-more footer row (its text view is
 * R.id.load_more_footer); changes of the inner adapter are passed on.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved for the footer, so inner adapters must not use Integer.MIN_VALUE as a view type.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private final Context context;
    private final RecyclerView.Adapter inner;

    public HeaderAdapter(Context context, RecyclerView.Adapter inner) {
        this.context = context;
        this.inner = inner;
        // The observer stays registered, so the inner adapter keeps a reference to this wrapper
        // for as long as it lives.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // itemCount is dropped; notifyItemMoved moves a single item.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // An empty anonymous holder is enough because the footer is never bound.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mcommon_recyclerview_footer, parent, false)) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position has nothing to bind; inner rows are bound by the inner adapter at
        // their unchanged positions.
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count, so an empty inner list still shows the footer.
        return inner.getItemCount() + 1;
    }
}
