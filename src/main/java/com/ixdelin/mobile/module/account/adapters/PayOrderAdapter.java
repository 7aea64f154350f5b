/*
 * Shows payment records in maccount_item_pay_order rows, filling name, time and price from each
 * CashierCreateInfo and reusing recycled rows.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the payment records: the shop or desk paid, the time and the amount (cents shown as
 * yuan).
 */
public class PayOrderAdapter extends BaseAdapter {

    private final Context context;
    private final List<CashierCreateInfo> orders;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public PayOrderAdapter(Context context, List<CashierCreateInfo> orders) {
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
        // The position serves as the id, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.maccount_item_pay_order, parent, false);
        }
        CashierCreateInfo order = orders.get(position);
        // The label prefers the mall name, then the cashier name, and uses the bill number when
        // both are null.
        String name = order.getMallName() != null ? order.getMallName() : order.getCashierName();
        ((TextView) view.findViewById(R.id.pay_order_name)).setText(name == null ? order.getBillNum() : name);
        ((TextView) view.findViewById(R.id.pay_order_time)).setText(format.format(new Date(order.getCreatedAt())));
        ((TextView) view.findViewById(R.id.pay_order_price)).setText(String.format("%1$.2f", order.getPayPrice() / 100.0));
        return view;
    }
}
