/*
 * Keeps its own copy of the list handed to an Android list adapter. The constructor copies the
 * given items, and the count, item lookup and row id all read from that copy. Building the row
 * views is left to subclasses.
 */
package com.ixdelin.mobile.module.common.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础list之间的数据适配
 *
 * @param <T>
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items = new ArrayList<>();
    protected LayoutInflater inflater;

    public ListDataAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list leaves the adapter empty instead of failing, and later changes to the
        // caller's list are not seen here.
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range, including negative ones, return null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
