/*
 * Builds a fixed list of label and value pairs once, in the constructor, from the given order.
 * Each pair is shown as a two-text row. Labels come from string resources, and amounts are the
 * currency string plus formatPrice. The list is not changed after construction.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The details of one payment to a shop as label and value rows: shop, bill number, amounts, time.
 */
public class CashierOrderInfoAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Each entry holds two strings: index 0 is the label and index 1 the value.
     */
    private final List<String[]> rows = new ArrayList<>();

    public CashierOrderInfoAdapter(Activity activity, CashierCreateInfo order) {
        this.activity = activity;
        String money = activity.getString(R.string.money_unit);
        rows.add(new String[]{activity.getString(R.string.mcashier_order_desk), order.getMallName()});
        rows.add(new String[]{activity.getString(R.string.mcashier_order_bill_num), order.getBillNum()});
        rows.add(new String[]{activity.getString(R.string.mcashier_order_total), money + DensityUtils.formatPrice(order.getTotalPrice())});
        // This row is added only for a positive amount, so the adapter has 5 or 6 rows.
        if (order.getNoDiscountAmount() > 0) {
            rows.add(new String[]{activity.getString(R.string.mcashier_order_no_discount), money + DensityUtils.formatPrice(order.getNoDiscountAmount())});
        }
        rows.add(new String[]{activity.getString(R.string.mcashier_order_pay_price), money + DensityUtils.formatPrice(order.getPayPrice())});
        // Date reads getCreatedAt as epoch milliseconds. The result is formatted as yyyy-MM-dd
        // HH:mm in the device's time zone and locale.
        rows.add(new String[]{activity.getString(R.string.mcashier_order_time),
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(order.getCreatedAt()))});
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused views only need new text, since every row uses the same layout.
            convertView = LayoutInflater.from(activity).inflate(R.layout.mcashier_item_order_info, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_label)).setText(rows.get(position)[0]);
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(rows.get(position)[1]);
        return convertView;
    }
}
