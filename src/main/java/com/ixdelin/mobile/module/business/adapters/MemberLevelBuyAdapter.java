/*
 * Lists membership levels the user can buy, showing each level's name, duration, price and its
 * saving on a fixed original price. The original price and minimum amount come from the
 * constructor. Whether buy buttons appear at all depends on an integer resource read once when the
 * adapter is built. bindLevel greys out levels at or below the minimum amount and makes their
 * buttons unclickable, and refresh re-binds every row.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.math.BigDecimal;

public class MemberLevelBuyAdapter extends BaseQuickAdapter<MemberLevel, BaseViewHolder> {

    /**
     * Base price that each level's memberPriceRatio is applied to when computing the benefit fee.
     */
    private long originalPrice;
    private boolean buyAvailable = false;
    private int minAmount;

    public MemberLevelBuyAdapter(@LayoutRes int layoutResId, long originalPrice, int minAmount) {
        super(layoutResId);
        this.originalPrice = originalPrice;
        // True only when the resource value is exactly 1. Any other value hides every buy button.
        buyAvailable = CommonLibApp.getInstance().getApplicationContext().getResources()
                .getInteger(BusinessResource.IntegerIds.member_level_buy_available) == 1;
        this.minAmount = minAmount;
    }

    /**
     * Re-binds all rows through notifyDataSetChanged.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MemberLevel memberLevel) {
        bindLevel(baseViewHolder, memberLevel);
    }

    protected void bindLevel(BaseViewHolder holder, MemberLevel item){
        Button buyButton = holder.findView(BusinessResource.ViewIds.btn_item_member_level_buy);
        TextView nameView = holder.findView(BusinessResource.ViewIds.tv_item_member_level_name);
        TextView priceView = holder.findView(BusinessResource.ViewIds.tv_item_member_level_price);
        TextView durationView = holder.findView(BusinessResource.ViewIds.tv_item_member_level_duration_day);
        TextView benefitFeeView = holder.findView(BusinessResource.ViewIds.tv_item_member_level_benefit_fee);

        nameView.setText(item.getName());
        // A negative expire time hides the duration but keeps its space (INVISIBLE), so the row
        // layout does not shift.
        if (item.getExpireTime() < 0) {
            durationView.setVisibility(View.INVISIBLE);
        } else {
            durationView.setVisibility(View.VISIBLE);
            // The expire time in milliseconds is divided by 86400000 and truncated to whole days,
            // so 2592000000 gives 30, followed by " / ".
            durationView.setText(String.format(getContext().getResources()
                    .getString(BusinessResource.StringIds.time_days),
                    item.getExpireTime() / 86400000L)
                    .concat(" / "));
        }
        // The amount is divided by 100 as a float before formatting, so 1990 becomes 19.9 in the
        // price format string.
        priceView.setText(DensityUtils.formatPrice(getContext(),String.format(getContext().getResources().getString(BusinessResource.StringIds.item_member_level_price),
                item.getAmount() / 100f)));
        // Stays 0 when the level has no price ratio.
        double benefitFee = 0;
        if (item.getMemberPriceRatio() != null ) {
            // originalPrice times the ratio, divided by 10000, is cut (not rounded) to two
            // decimals. For example, 999 with ratio 333 gives 33.2667, which is shown as 33.26.
            benefitFee = new BigDecimal(originalPrice * item.getMemberPriceRatio().doubleValue() / 10000d)
                    .setScale(2, BigDecimal.ROUND_DOWN)
                    .doubleValue();
        }
        benefitFeeView.setText(DensityUtils.formatPrice(getContext(), String.format(getContext().getResources()
                        .getString(BusinessResource.StringIds.item_member_level_benefit_fee),
                benefitFee)));

        // The comparison is strict, so a level whose amount equals minAmount is greyed out and its
        // button cannot be clicked.
        if (item.getAmount() > minAmount) {
            nameView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.r_color_major));
            durationView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.r_color_assist_4));
            priceView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.color_primary));
            buyButton.setBackgroundColor(getContext().getResources().getColor(BusinessResource.ColorIds.color_primary));
            buyButton.setClickable(true);
        } else {
            nameView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.text_color_gray));
            durationView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.text_color_gray));
            priceView.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.text_color_gray));
            buyButton.setBackgroundColor(getContext().getResources().getColor(BusinessResource.ColorIds.text_color_gray));
            buyButton.setClickable(false);
        }
        // Visibility is set on every bind, so the resource flag applies to all rows.
        if (buyAvailable){
            buyButton.setVisibility(View.VISIBLE);
        }else {
            buyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holder that keeps direct references to the row's five views, found once when it is
     * constructed.
     */
    public static class MemberLevelViewHolder extends BaseViewHolder{
        Button buyButton;
        TextView nameView;
        TextView priceView;
        TextView durationView;
        TextView benefitFeeView;

        public MemberLevelViewHolder(View itemView) {
            super(itemView);
            buyButton = itemView.findViewById(BusinessResource.ViewIds.btn_item_member_level_buy);
            nameView = itemView.findViewById(BusinessResource.ViewIds.tv_item_member_level_name);
            priceView = itemView.findViewById(BusinessResource.ViewIds.tv_item_member_level_price);
            durationView = itemView.findViewById(BusinessResource.ViewIds.tv_item_member_level_duration_day);
            benefitFeeView = itemView.findViewById(BusinessResource.ViewIds.tv_item_member_level_benefit_fee);
        }
    }
}
