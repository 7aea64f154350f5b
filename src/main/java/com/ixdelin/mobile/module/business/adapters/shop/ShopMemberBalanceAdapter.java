/*
 * Shows recharge options, each as a balance with its unit and a price in yuan, and highlights the
 * row at selectedPosition. convert delegates to bindBalance, which sets the text, both colours and
 * the background on every bind.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.math.BigDecimal;

public class ShopMemberBalanceAdapter extends BaseQuickAdapter<BuyBalance, BaseViewHolder> {
    /**
     * Compared with each row's adapter position; it starts at 0, so the first row gets the
     * selected styling.
     */
    private int selectedPosition;

    protected ShopMemberBalanceAdapter() {
        super(0, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, BuyBalance buyBalance) {
        bindBalance(holder, buyBalance);
    }

    protected void bindBalance(BaseViewHolder holder, BuyBalance buyBalance) {
        // Amounts are truncated toward zero to whole units: if toAmount yields 12.99, the text
        // reads " 12" followed by the balance unit string, and a price of 99.5 reads " 99元".
        String balance = String.valueOf(DensityUtils.toAmount(buyBalance.getBalance()).setScale(0, BigDecimal.ROUND_DOWN));
        holder.setText(CommonResources.IdResources.tv_item_recharge_gold, String.format(" %s" + getContext().getResources().getString(CommonResources.StringRes.balance_unit), balance));
        String price = String.valueOf(DensityUtils.toAmount(buyBalance.getPrice()).setScale(0, BigDecimal.ROUND_DOWN));
        holder.setText(CommonResources.IdResources.tv_item_recharge_money, String.format(" %s元", price));
        // Both branches set the same three properties, so a recycled row drops any highlight from
        // its previous position.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.setTextColor(CommonResources.IdResources.tv_item_recharge_money, getContext().getResources().getColor(CommonResources.ColorRes.shop_manjian_label));
            holder.setTextColor(CommonResources.IdResources.tv_item_recharge_gold, getContext().getResources().getColor(CommonResources.ColorRes.shop_manjian_label));
            holder.setBackgroundResource(CommonResources.IdResources.layout_balance_item, CommonResources.DrawableRes.item_recharge_selected);
        } else {
            holder.setTextColor(CommonResources.IdResources.tv_item_recharge_money, getContext().getResources().getColor(CommonResources.ColorRes.text_color_gray));
            holder.setTextColor(CommonResources.IdResources.tv_item_recharge_gold, getContext().getResources().getColor(CommonResources.ColorRes.text_color_black));
            holder.setBackgroundResource(CommonResources.IdResources.layout_balance_item, CommonResources.DrawableRes.item_recharge_normal);
        }
    }
}
