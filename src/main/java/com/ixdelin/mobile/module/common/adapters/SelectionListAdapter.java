/*
 * Backs a list view of strings where the row at selectedPosition is drawn in the highlight color
 * and the others in the major text color. setSelectedPosition stores the index and redraws;
 * subclasses may replace names directly.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tianma.yigou.R;

import java.util.List;

/**
 * Rows of names in a list where one row is the selected one, shown highlighted.
 */
public class SelectionListAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * Protected and non-final so subclasses can swap the list; a null list shows no rows.
     */
    protected List<String> names;
    /**
     * An index outside the list, such as -1, highlights no row.
     */
    protected int selectedPosition;

    public SelectionListAdapter(Context context, List<String> names, int selectedPosition) {
        this.context = context;
        this.names = names;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public String getItem(int position) {
        // Unlike getCount, this assumes names is not null.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(names.get(position));
        // The color is set on every bind, since a recycled view keeps the color of its last row.
        view.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.text_color_high_light : R.color.r_color_major));
        return view;
    }
}
