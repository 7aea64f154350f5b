/*
 * Binds each LowerDelegation row in a BaseQuickAdapter list: nickname, sale amount, total income,
 * order count and a round avatar. The adapter is built with only a layout resource, and convert
 * hands each item to bindItem.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.LowerDelegation;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class CommunityLowerDelegationAdapter extends BaseQuickAdapter<LowerDelegation, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, LowerDelegation item) {
        bindItem(helper, item);
    }
    public CommunityLowerDelegationAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindItem(BaseViewHolder holder, LowerDelegation item) {
        holder.setText(R.id.tv_item_nickname, item.getNickName());
        // Both money fields go through formatPrice, then the favor_item_product_price format
        // string, then stylePrice, the same chain the other adapters here use.
        holder.setText(R.id.tv_item_sale_fee, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getSale()))));
        holder.setText(R.id.tv_item_fee, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getTotalIncome()))));
        holder.setText(R.id.tv_item_order_count, String.valueOf(item.getOrderCount()));
        // The icon URL is resized to 45 by 45 and drawn as a circle; a missing or failed image
        // shows ic_timeline_head.
        ImageLoader2.with(getContext()).load(ImageUrlUtils.getResizedUrl(getContext(), item.getIcon(), 45, 45)).circle().animate(true).placeholder(R.drawable.ic_timeline_head).error(R.drawable.ic_timeline_head).into((ImageView) holder.getView(R.id.ic_item));

    }

}
