/*
 * Lists day labels and colours the row at selectedPosition with color_primary, the rest with
 * r_color_major. setSelectedPosition and setSelected only store the index, so a redraw needs a
 * later notify. select stores the index and redraws at once.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The day column of the delivery or pick-up time sheet; the selected day is drawn in the theme
 * colour.
 */
public class DeliverDaySelectAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> days;
    /**
     * Index into days; a value outside the list highlights no row.
     */
    private int selectedPosition;

    public DeliverDaySelectAdapter(Context context, List<String> days, int selectedPosition) {
        this.context = context;
        this.days = days;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setSelected(int position) {
        setSelectedPosition(position);
    }

    public void select(int position) {
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root view must be a TextView for this cast.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_deliver_time, parent, false));
        view.setText(days.get(position));
        // The colour is set on every bind, so a recycled row loses any old highlight.
        view.setTextColor(context.getResources().getColor(position == selectedPosition
                ? BusinessResource.ColorIds.color_primary : BusinessResource.ColorIds.r_color_major));
        return view;
    }
}
