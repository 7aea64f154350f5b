/*
 * Shows up to 100 reservation items of the shop whose id arrives as the "mallId" argument, as one
 * plain TextView row per item name. A tap opens ReserveDetailActivity with that item's id.
 * onCreateView builds the view and inline adapter, then starts the single load through
 * ReserveApiManager.getMallReserves. The callback fills the shared items list, notifies the
 * adapter and toggles the empty view.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservations tab of a shop's normal layout (argument "mallId"): the shop's reservation
 * items by name; a tap opens the item's detail.
 */
public class ReserveFragment extends BaseFragment {

    /**
     * The adapter and the load callback share this list. The adapter reads it by reference, so any
     * change to it has to be followed by a notify call.
     */
    private final List<ReserveItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        final View emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // These padding values are raw pixels, not dp.
                row.setPadding(24, 24, 24, 24);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final ReserveItem item = items.get(position);
                ((TextView) holder.itemView).setText(item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id comes from the item captured at bind time, so a tap opens the row
                        // that was shown.
                        startActivity(new Intent(getContext(), ReserveDetailActivity.class).putExtra("id", item.getId()));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Only the first page is asked for (skip 0, limit 100), so a shop with 150 items shows
        // 100. The arguments must exist and carry "mallId".
        ReserveApiManager.getInstance().getMallReserves(getArguments().getString("mallId"), 0, 100,
                new ApiCallbacks.ApiCallback<MaxResponse<ReserveItem>>() {
                    @Override
                    public void onSuccess(MaxResponse<ReserveItem> data) {
                        // A null response or result list keeps the current items. The adapter is
                        // still notified and the empty view updated, so a failed first load shows
                        // as empty.
                        if (data != null && data.getResults() != null) {
                            items.clear();
                            items.addAll(data.getResults());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Error handling is left to BaseFragment.onLoadError. The list and empty
                        // view stay as they were.
                        onLoadError();
                    }
                });
        return view;
    }
}
