/*
 * Serves cashier orders to a list view in one of two modes, picked by the constructor: list mode
 * keeps the orders and leaves details null, detail mode builds details from one order and leaves
 * orders null. getCount, getItem and getView all branch on which of the two is set, so exactly one
 * must be non-null. In list mode each row's buttons report through an OnOrderActionListener, and a
 * row tap starts CashierOrderDetailActivity for a result with the order as JSON.
 */
package com.ixdelin.mobile.module.cashier.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.cashier.OnOrderActionListener;
import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.activities.CashierOrderDetailActivity;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cashier orders. Given a list, one row per order (desk, bill number, amount, state) with its
 * actions: pay and cancel while awaiting payment, delete once done; a tap opens the order's
 * detail. Given one order, its details as label and value rows.
 */
public class CashierOrderAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<CashierCreateInfo> orders;
    /**
     * Label and value pairs, index 0 the label and 1 the value; built once in the detail
     * constructor.
     */
    private final List<String[]> details;
    /**
     * Optional; bindAction reads it at tap time, so it may be set after rows are bound.
     */
    private OnOrderActionListener onOrderActionListener;

    public CashierOrderAdapter(Activity activity, List<CashierCreateInfo> orders) {
        this.activity = activity;
        this.orders = orders;
        this.details = null;
    }

    /**
     * Builds the rows once, so later changes to the order object are not shown. The no-discount
     * row is added only for an amount above 0: 0 gives five rows (desk, bill, total, pay, time),
     * 150 gives six.
     */
    public CashierOrderAdapter(Activity activity, CashierCreateInfo order) {
        this.activity = activity;
        this.orders = null;
        this.details = new ArrayList<>();
        String money = activity.getString(R.string.money_unit);
        details.add(new String[]{activity.getString(R.string.mcashier_order_desk), order.getCashierName()});
        details.add(new String[]{activity.getString(R.string.mcashier_order_bill_num), order.getBillNum()});
        details.add(new String[]{activity.getString(R.string.mcashier_order_total), money + DensityUtils.formatPrice(order.getTotalPrice())});
        if (order.getNoDiscountAmount() > 0) {
            details.add(new String[]{activity.getString(R.string.mcashier_order_no_discount), money + DensityUtils.formatPrice(order.getNoDiscountAmount())});
        }
        details.add(new String[]{activity.getString(R.string.mcashier_order_pay_price), money + DensityUtils.formatPrice(order.getPayPrice())});
        // Date treats createdAt as epoch milliseconds; the pattern renders it in the device's
        // default locale.
        details.add(new String[]{activity.getString(R.string.mcashier_order_time),
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(order.getCreatedAt()))});
    }

    public void setOnOrderActionListener(OnOrderActionListener onOrderActionListener) {
        this.onOrderActionListener = onOrderActionListener;
    }

    @Override
    public int getCount() {
        // List mode whenever orders is set, otherwise the detail rows.
        return orders != null ? orders.size() : details.size();
    }

    @Override
    public Object getItem(int position) {
        return orders != null ? orders.get(position) : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Detail rows use their own layout; a recycled convertView comes from this same adapter,
        // so it already has that layout.
        if (details != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.mcashier_item_order_info, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_label)).setText(details.get(position)[0]);
            ((TextView) convertView.findViewById(R.id.tv_value)).setText(details.get(position)[1]);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mcashier_item_order, parent, false);
        }
        final CashierCreateInfo order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cashier_name)).setText(order.getCashierName());
        ((TextView) convertView.findViewById(R.id.tv_bill_num)).setText(order.getBillNum());
        ((TextView) convertView.findViewById(R.id.tv_pay_money)).setText(activity.getString(R.string.money_unit) + DensityUtils.formatPrice(order.getPayPrice()));
        TextView state = convertView.findViewById(R.id.tv_state);
        // Status 1 awaits payment, 2 is paid, any other value counts as closed; status 3, say,
        // shows the closed text and the delete button.
        boolean waiting = order.getStatus() == 1;
        state.setText(waiting ? R.string.mcashier_order_wait_pay : order.getStatus() == 2 ? R.string.mcashier_order_ok : R.string.mcashier_order_close);
        // Pay and cancel appear only while waiting, delete only otherwise, so each row shows
        // either two actions or one.
        convertView.findViewById(R.id.tv_go_pay).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tv_cancel_order).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tv_delete_order).setVisibility(waiting ? View.GONE : View.VISIBLE);
        // Types follow OnOrderActionListener: 0 delete, 1 pay, 2 cancel. Listeners are rebound on
        // every getView, so a recycled row never keeps an older row's position.
        bindAction(convertView.findViewById(R.id.tv_delete_order), position, 0);
        bindAction(convertView.findViewById(R.id.tv_go_pay), position, 1);
        bindAction(convertView.findViewById(R.id.tv_cancel_order), position, 2);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CashierOrderDetailActivity.class);
                // The whole order goes as Gson JSON under "cashierOrder"; request code 0 sends the
                // result back to the hosting activity.
                intent.putExtra("cashierOrder", new Gson().toJson(order));
                activity.startActivityForResult(intent, 0);
            }
        });
        return convertView;
    }

    /**
     * Wraps a tap into an onOrderAction call with the row's position and action type, doing
     * nothing while no listener is set.
     */
    private void bindAction(View button, final int position, final int type) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOrderActionListener != null) {
                    onOrderActionListener.onOrderAction(position, type);
                }
            }
        });
    }
}
