/*
 * Shows a list of Voucher objects as RecyclerView rows built from the platform's two-line list
 * item. The first line holds the voucher's name and the second a value text. onCreateViewHolder
 * inflates a row. Holder looks up the row's two TextViews once. onBindViewHolder reads the voucher
 * at the position and builds the value text. The adapter keeps the caller's list itself, so later
 * changes to that list show only after the adapter is notified.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * Vouchers to claim, one row each: the name, and the value with its condition ("¥10.00 off
 * from ¥99.00", or "8.5 off" for a discount).
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {

    private final Context context;
    private final List<Voucher> vouchers;

    public VoucherAdapter(Context context, List<Voucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        Holder(View view) {
            super(view);
            // text1 and text2 are the ids of the two lines in simple_list_item_2.
            name = view.findViewById(android.R.id.text1);
            value = view.findViewById(android.R.id.text2);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row its layout params without attaching it, since
        // RecyclerView attaches rows itself.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.name.setText(voucher.getName());
        // Type 1 shows the discount string, so "8.5" becomes "8.5 off". Any other type shows the
        // face value after formatPrice with a yuan sign.
        String value = voucher.getVoucherType() == 1 ? voucher.getDiscountStr() + " off"
                : "¥" + DensityUtils.formatPrice(voucher.getFaceValue()) + " off";
        // The threshold is added after the value for both kinds of voucher.
        if (voucher.isManJian()) {
            value += " from ¥" + DensityUtils.formatPrice(voucher.getManJianMoney());
        }
        holder.value.setText(value);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }
}
