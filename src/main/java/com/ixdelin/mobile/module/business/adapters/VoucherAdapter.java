/*
 * Binds vouchers into CheckBox rows whose label combines the voucher name with the amount off,
 * plus the spending threshold for full-reduction vouchers. Check state lives on each
 * MemberVoucher, not on the view. A tap writes the new state into the model, clears the others
 * when batch use is off, then posts a full refresh so the visible boxes are rebound from the
 * models.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * Vouchers, one row each with name and value. The member's own vouchers (the voucher list of an
 * order) can be ticked: one at a time, or several when the list allows batch use.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {
    /**
     * Shared with the caller; the one-at-a-time rule walks this whole list.
     */
    private final List<? extends Voucher> vouchers;
    /**
     * Off by default, so a new tick clears the others. It is read at tap time, so changing it
     * needs no refresh.
     */
    private boolean batchUse;

    public VoucherAdapter(List<? extends Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    /**
     * The context is not kept; rows take theirs from the parent view.
     */
    public VoucherAdapter(Context context, List<? extends Voucher> vouchers) {
        this(vouchers);
    }

    public void setBatchUse(boolean batchUse) {
        this.batchUse = batchUse;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_order_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Voucher voucher = vouchers.get(position);
        Context context = holder.itemView.getContext();
        // A discount voucher (type 1) takes its rate off, the others their face value.
        String off = voucher.getVoucherType() == 1 ? voucher.getDiscountStr() : "¥" + DensityUtils.formatPrice(voucher.getFaceValue());
        // Full-reduction vouchers pass the formatted man-jian money as a third format argument,
        // after the name and the off text.
        String value = voucher.isManJian()
                ? context.getString(R.string.voucher_row_condition, voucher.getName(), off, DensityUtils.formatPrice(voucher.getManJianMoney()))
                : context.getString(R.string.voucher_row, voucher.getName(), off);
        // The old listener is removed first, so the setChecked below, run on a recycled box, does
        // not fire a listener still bound to another voucher.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(value);
        // Only MemberVoucher rows can be ticked; other vouchers show as disabled and unchecked.
        holder.check.setEnabled(voucher instanceof MemberVoucher);
        holder.check.setChecked(voucher instanceof MemberVoucher && ((MemberVoucher) voucher).isChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // In one-at-a-time mode, ticking first clears the flag on all vouchers in the list
                // and then sets this one. Unticking only clears this one.
                if (checked && !batchUse) {
                    for (Voucher other : vouchers) {
                        ((MemberVoucher) other).setChecked(false);
                    }
                }
                ((MemberVoucher) voucher).setChecked(checked);
                // The refresh is posted rather than run inside the change callback, so rebinding
                // the rows, which shows the cleared boxes, happens after the callback returns.
                button.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            // The row layout's root view is the CheckBox itself.
            check = (CheckBox) itemView;
        }
    }
}
