/*
 * Fills one list row per cashier order, recycling convertView and rebinding every view each time.
 * Status drives the row. Status 1 shows the wait-pay text with pay and cancel. Status 2 shows the
 * done text, and any other value the closed text; both show only delete. Button taps report the
 * row position and an action code to the listener. A row tap sends the order as JSON to the detail
 * activity, started for a result.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CashierOrderDetailActivity;
import com.ixdelin.mobile.module.business.utils.OrderActionListener;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * The member's payments to shops (mall cashier orders): shop, bill number, amount and state, with
 * pay and cancel while unpaid (status 1) and delete once done; a tap opens the order's detail.
 * Actions go to the OrderActionListener as 0 delete, 1 pay, 2 cancel.
 */
public class CashierOrderAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<CashierCreateInfo> orders;
    /**
     * May stay null. Taps on the action buttons are then ignored.
     */
    private OrderActionListener listener;

    public CashierOrderAdapter(Activity activity, List<CashierCreateInfo> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    public void setOrderActionListener(OrderActionListener listener) {
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mcashier_item_order, parent, false);
        }
        final CashierCreateInfo order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cashier_name)).setText(order.getMallName());
        ((TextView) convertView.findViewById(R.id.tv_bill_num)).setText(order.getBillNum());
        ((TextView) convertView.findViewById(R.id.tv_pay_money)).setText(activity.getString(R.string.money_unit) + DensityUtils.formatPrice(order.getPayPrice()));
        // The unpaid flag chooses both the state label and which buttons are visible.
        boolean waiting = order.getStatus() == 1;
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(waiting ? R.string.mcashier_order_wait_pay
                : order.getStatus() == 2 ? R.string.mcashier_order_ok : R.string.mcashier_order_close);
        // All three buttons get their visibility on every bind, so a recycled row never keeps the
        // buttons of its previous order.
        convertView.findViewById(R.id.tv_go_pay).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tv_cancel_order).setVisibility(waiting ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tv_delete_order).setVisibility(waiting ? View.GONE : View.VISIBLE);
        // Listeners are rebound on each call so the captured position matches the row now shown.
        // Hidden buttons also get one but cannot be tapped.
        bindAction(convertView.findViewById(R.id.tv_delete_order), position, 0);
        bindAction(convertView.findViewById(R.id.tv_go_pay), position, 1);
        bindAction(convertView.findViewById(R.id.tv_cancel_order), position, 2);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CashierOrderDetailActivity.class);
                // The order travels as a JSON string, so the detail screen works on a copy rebuilt
                // from that text.
                intent.putExtra("cashierOrder", new Gson().toJson(order));
                // Request code 0; the result comes back to the host activity's onActivityResult.
                activity.startActivityForResult(intent, 0);
            }
        });
        return convertView;
    }

    private void bindAction(View button, final int position, final int action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the row index captured at bind time, not the order object.
                    listener.handleAction(position, action);
                }
            }
        });
    }
}
