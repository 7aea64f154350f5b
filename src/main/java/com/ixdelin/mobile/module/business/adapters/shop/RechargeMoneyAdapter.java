/*
 * Binds recharge levels to rows of a layout the caller chooses. Each row shows the price to pay
 * and the total the member receives, and the level whose select flag is set is highlighted. The
 * flag lives in the model, so a selection change shows only once the rows are bound again.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The recharge levels of a shop membership: the amount to pay and the balance given with it; the
 * selected level is drawn highlighted.
 */
public class RechargeMoneyAdapter extends BaseQuickAdapter<MemberRechargeLevel, BaseViewHolder> {

    public RechargeMoneyAdapter(int layoutResId, List<MemberRechargeLevel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MemberRechargeLevel level) {
        holder.setText(R.id.tv_recharge_price, getContext().getString(R.string.mbusiness_shop_member_pay_give, DensityUtils.formatPrice(level.getRechargePrice())));
        // The second text is the price plus the gift. For example, a level paying 100 with 20
        // given shows 120.
        holder.setText(R.id.tv_recharge_give, getContext().getString(R.string.mbusiness_shop_member_get, DensityUtils.formatPrice(level.getRechargePrice() + level.getGivePrice())));
        // Color and background are set in both states so a recycled row never keeps an earlier
        // highlight.
        int color = getContext().getResources().getColor(level.isSelect() ? R.color.text_color_high_light : R.color.text_color_black);
        holder.setTextColor(R.id.tv_recharge_price, color);
        holder.setTextColor(R.id.tv_recharge_give, color);
        holder.setBackgroundResource(R.id.layout_recharge_item, level.isSelect() ? R.drawable.item_recharge_selected : R.drawable.item_recharge_normal);
    }
}
