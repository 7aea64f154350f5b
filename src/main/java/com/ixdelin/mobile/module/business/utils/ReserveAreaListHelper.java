/*
 * The first bind finds the area view's recycler_view and sets up an adapter over the single items
 * list. Later binds only replace that list's contents. bind does not notify the adapter, so
 * refresh must follow it before the new items are drawn.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ReserveSearchAdapter;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

/**
 * Lists the items of a reservation area (its newAreaResults) in the area view's recycler_view.
 */
public class ReserveAreaListHelper {

    private final Context context;
    private final ArrayList<ReserveItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ReserveSearchAdapter adapter;

    public ReserveAreaListHelper(Context context) {
        this.context = context;
    }

    public void bind(View areaView, ReserveArea area) {
        // The setup runs once, so a later bind with another areaView keeps filling the first
        // view's list.
        if (recyclerView == null) {
            recyclerView = areaView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new ReserveSearchAdapter(context, items);
            recyclerView.setAdapter(adapter);
        }
        items.clear();
        // The area, its result and newAreaResults must all be non-null.
        items.addAll(area.getResult().getNewAreaResults());
    }

    public void refresh() {
        // Only call this after bind, because the adapter is null until then.
        adapter.notifyDataSetChanged();
    }

    /**
     * This is null until the first bind.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
