/*
 * Backs a list of the orders just submitted, one TextView per order. Each row holds a head line
 * with the mall title and bill number, then one line per item with its title and count, then the
 * amount to pay.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The orders just submitted, one row each: shop, bill number, lines and the amount to pay.
 */
public class OrderAdapter extends BaseAdapter {
    private final Context context;
    private final List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. The inflated layout's root must be a TextView, because
        // it is cast without a check.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_deliver_time, parent, false));
        Order order = orders.get(position);
        // A null mall title becomes "" so the head line does not print "null".
        StringBuilder text = new StringBuilder(context.getString(R.string.submitted_order_head,
                order.getMallTitle() == null ? "" : order.getMallTitle(), order.getBillNum()));
        if (order.getItems() != null) {
            for (Item item : order.getItems()) {
                text.append('\n').append(item.getTitle()).append(" ×").append(item.getCount());
            }
        }
        text.append('\n').append(context.getString(R.string.submitted_order_price, DensityUtils.formatPrice(order.getPayPrice())));
        view.setText(text);
        return view;
    }
}
