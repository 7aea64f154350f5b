/*
 * Lists stores in a ListView, with each row built in code as a vertical pair of text views: the
 * larger name above the address. A row is built only when none is recycled. After that, getView
 * only refills the row's two children by index, so the child order set here is what the refill
 * relies on.
 */
package com.ixdelin.mobile.module.store.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.store.models.Store;

import java.util.List;

/**
 * A list of stores: name over address.
 */
public class StoreAdapter extends BaseAdapter {
    private final Context context;
    private List<Store> stores;

    public StoreAdapter(Context context, List<Store> stores) {
        this.context = context;
        this.stores = stores;
    }

    public void setData(List<Store> stores) {
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Store getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on convertView being a row that this method built earlier.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(32, 24, 32, 24);
            TextView name = new TextView(context);
            // The size is in scaled pixels, the default unit of TextView.setTextSize.
            name.setTextSize(16);
            row.addView(name);
            row.addView(new TextView(context));
        }
        ((TextView) row.getChildAt(0)).setText(getItem(position).getName());
        ((TextView) row.getChildAt(1)).setText(getItem(position).getAddress());
        return row;
    }
}
