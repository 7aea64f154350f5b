/*
 * Feeds an AdapterView with one platform two-line row per ReserveStore, showing the name on the
 * first line and the address on the second. It reuses convertView when one is passed in.
 */
package com.ixdelin.mobile.module.reverse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.List;

/**
 * The stores a reservation item is served in: one row each with the store's name and address.
 */
public class StoreAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReserveStore> stores;

    public StoreAdapter(Context context, List<ReserveStore> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView don't check for null and depend on the
        // widget asking only for positions below this count.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place and not the store if
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always another simple_list_item_2 from this adapter, so both text
        // views are found in it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ReserveStore store = stores.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(store.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(store.getAddress());
        return view;
    }
}
