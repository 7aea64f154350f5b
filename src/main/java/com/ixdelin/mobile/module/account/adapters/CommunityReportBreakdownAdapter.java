/*
 * Binds each CommunityRevenue row of a revenue breakdown: product title, spec, unit price,
 * community income, quantity and cover image. convert passes each item to bindItem. It formats
 * both money values through formatPrice, the price format string and stylePrice.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

public class CommunityReportBreakdownAdapter extends BaseQuickAdapter<CommunityRevenue, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, CommunityRevenue item) {
        bindItem(helper, item);
    }

    public CommunityReportBreakdownAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindItem(BaseViewHolder holder, CommunityRevenue item) {
        holder.setText(R.id.tv_item_title, item.getTitle());
        // A null spec is shown as a single space rather than passed to setText.
        holder.setText(R.id.tv_item_spec, item.getCustomAttrInfo() == null ? " " : item.getCustomAttrInfo());
        holder.setText(R.id.tv_item_product_fee, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getPrice()))));
        holder.setText(R.id.tv_fee, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getCommunityIncome()))));
        // Quantity is shown with an x prefix, so a count of 3 reads x3.
        holder.setText(R.id.tv_item_product_quantity, "x".concat(String.valueOf(item.getCount())));
        // The cover is loaded with Glide using the request options held statically by
        // ImageSlideViewerActivity2.
        com.bumptech.glide.Glide.with(getContext()).load(item.getCoverIcon()).apply(ImageSlideViewerActivity2.requestOptions).into((ImageView) holder.getView(R.id.iv_item_pic));
    }
}
