/*
 * Binds MemberVoucher items to a RecyclerView. Each holder keeps the three text views of the
 * voucher item layout. onBindViewHolder writes the value text and the voucher name, then one of
 * two tag strings chosen by the showAsGift flag that was fixed at construction.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The vouchers of a member level in a sideways row: value, name and a tag saying whether the
 * level gives them (showAsGift) or only its members may claim them.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {

    private final Context context;
    private final List<MemberVoucher> vouchers;
    /**
     * This is one flag for the whole list, so every row in the adapter carries the same tag.
     */
    private final boolean showAsGift;

    public VoucherAdapter(Context context, List<MemberVoucher> vouchers, boolean showAsGift) {
        this.context = context;
        this.vouchers = vouchers;
        this.showAsGift = showAsGift;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView value;
        final TextView name;
        final TextView tag;

        Holder(View view) {
            super(view);
            value = view.findViewById(R.id.tv_voucher_value);
            name = view.findViewById(R.id.tv_voucher_name);
            tag = view.findViewById(R.id.tv_voucher_tag);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mcommon_item_level_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MemberVoucher voucher = vouchers.get(position);
        // Voucher type 1 shows the discount string followed by " off", so a discount string of 8.5
        // gives "8.5 off". Any other type shows the face value, formatted by
        // DensityUtils.formatPrice, after a yuan sign.
        holder.value.setText(voucher.getVoucherType() == 1 ? voucher.getDiscountStr() + " off"
                : "¥" + DensityUtils.formatPrice(voucher.getVoucherFaceValue()));
        holder.name.setText(voucher.getVoucherName());
        // The int overload of setText treats its argument as a string resource id, so the tag text
        // comes from resources.
        holder.tag.setText(showAsGift ? R.string.level_voucher_gift : R.string.level_voucher_exclusive);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }
}
