/*
 * Builds the payment choices for a single-choice list view and tracks which row is selected.
 * setPayTypes rebuilds the built-in rows in the fixed order of TYPES and resets the selection to
 * the first row. addThirdPayItems appends server channels after them, so it has to run after
 * setPayTypes, which clears all rows. The selection is an index into items, read back through
 * getSelectedItem or getSelectedType, and getView checks only the row at that index.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ixdelin.mobile.module.common.models.ThridPayList;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels of the pay screen, one checkable row each, the first one selected. Type codes
 * of the caller's payTypes: 2 Alipay, 3 WeChat, 5 UnionPay, 6 PayPal; the server's third-party
 * channels are type 7. Without payTypes the app's channels are offered: Alipay, WeChat (when
 * R.integer.pay_support_wechat is 1), UnionPay and PayPal.
 */
public class PayTypeAdapter extends BaseAdapter {

    /**
     * Parallel to NAMES: NAMES[i] is the label resource for TYPES[i].
     */
    private static final int[] TYPES = {2, 3, 5, 6};
    private static final int[] NAMES = {R.string.alipay_pay_type, R.string.wechat_pay_type, R.string.union_pay_type, R.string.paypal_pay_type};

    private final Context context;
    private final ArrayList<PayTypeItem> items = new ArrayList<>();
    /**
     * Index into items; reset to 0 by setPayTypes and otherwise changed only by select, which
     * ignores out-of-range positions.
     */
    private int selected;

    public static class PayTypeItem {
        public int type;
        public String name;
        /**
         * channel and url are filled only for third-party rows.
         */
        public String channel;
        public String url;
    }

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setPayTypes(ArrayList<String> payTypes) {
        items.clear();
        selected = 0;
        for (int i = 0; i < TYPES.length; i++) {
            // With a null list every built-in type is offered except WeChat, which depends on the
            // resource; otherwise a type is offered when its code appears as a string, e.g. ["2",
            // "5"] gives Alipay and UnionPay rows.
            boolean offered = payTypes == null
                    ? TYPES[i] != 3 || context.getResources().getInteger(R.integer.pay_support_wechat) == 1
                    : payTypes.contains(String.valueOf(TYPES[i]));
            if (offered) {
                PayTypeItem item = new PayTypeItem();
                item.type = TYPES[i];
                item.name = context.getString(NAMES[i]);
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void addThirdPayItems(List<ThridPayList.Channel> channels) {
        for (ThridPayList.Channel channel : channels) {
            PayTypeItem item = new PayTypeItem();
            // All third-party rows share type 7, so getSelectedItem, with its channel and url, is
            // what tells them apart.
            item.type = 7;
            item.name = channel.name;
            item.channel = channel.channel;
            item.url = channel.url;
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void select(int position) {
        if (position >= 0 && position < items.size()) {
            selected = position;
            notifyDataSetChanged();
        }
    }

    public PayTypeItem getSelectedItem() {
        // null only when there are no rows.
        return items.isEmpty() ? null : items.get(selected);
    }

    /** The type code of the selected row, 0 with no rows. */
    public int getSelectedType() {
        return items.isEmpty() ? 0 : items.get(selected).type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PayTypeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the given row or inflates the platform single-choice layout; the check state is
        // set on every bind, so only the selected row shows checked.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_single_choice, null));
        view.setText(items.get(position).name);
        view.setChecked(position == selected);
        return view;
    }
}
