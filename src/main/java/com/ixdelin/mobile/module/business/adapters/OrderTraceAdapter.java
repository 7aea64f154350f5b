/*
 * Lists the status steps of one order trace in reverse of their stored order, showing a text and a
 * formatted time for each. A step's own remark wins, and only when it is empty is a status label
 * looked up; that lookup depends on the pay type given at construction.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.OrderTrace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The steps of an order's status history, newest first: what happened and when. payType 1 (pay on
 * delivery) names the paid step as confirmed.
 */
public class OrderTraceAdapter extends BaseAdapter {
    private final Context context;
    private final OrderTrace trace;
    private final int payType;

    public OrderTraceAdapter(Context context, OrderTrace trace, int payType) {
        this.context = context;
        this.trace = trace;
        this.payType = payType;
    }

    @Override
    public int getCount() {
        return trace.getTraces() == null ? 0 : trace.getTraces().size();
    }

    @Override
    public OrderTrace.Step getItem(int position) {
        // Reverses the index: with three stored steps, position 0 reads index 2 and position 2
        // reads index 0, so the last stored step is shown on top.
        return trace.getTraces().get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates a new one otherwise; the
        // two text views are looked up again on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_express, parent, false);
        OrderTrace.Step step = getItem(position);
        // createdAt is passed to Date(long), so it is read as milliseconds since the epoch and
        // shown as year-month-day hour:minute using the device's default locale.
        String text = TextUtils.isEmpty(step.getRemark()) ? context.getString(statusText(step.getStatus())) : step.getRemark();
        ((TextView) view.findViewById(R.id.express_context)).setText(text);
        ((TextView) view.findViewById(R.id.express_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(step.getCreatedAt())));
        return view;
    }

    /**
     * Maps a status code to a string resource: 1, 2, 3 and 6 have their own labels, and every
     * other code, including 4, 5 and unknown ones, falls to the done label. Code 2 is the only
     * case where payType matters.
     */
    private int statusText(int status) {
        switch (status) {
            case 1:
                return R.string.activity_my_order_state_need_pay;
            case 2:
                return payType == 1 ? R.string.activity_my_order_state_check : R.string.activity_my_order_state_deliver;
            case 3:
                return R.string.activity_my_order_state_delivered;
            case 6:
                return R.string.morder_activity_my_order_state_canceled_self;
            default:
                return R.string.activity_my_order_state_done;
        }
    }
}
