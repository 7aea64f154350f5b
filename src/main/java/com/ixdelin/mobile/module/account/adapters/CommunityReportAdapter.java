/*
 * Lists community report figures, each a ReportItem holding a label and a long amount. bindItem
 * shows the label and uses the label text to choose how to show the amount. It is either a plain
 * count in black or a formatted price in the highlight colour.
 */
package com.ixdelin.mobile.module.account.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

public class CommunityReportAdapter extends BaseQuickAdapter<CommunityReportAdapter.ReportItem, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, ReportItem item) {
        bindItem(helper, item);
    }

    public CommunityReportAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindItem(BaseViewHolder holder, ReportItem item) {
        holder.setText(R.id.tv_item_community_label, item.label);
        // Only rows whose label equals one of these two literal strings show the raw number; any
        // other label is treated as money. label must be non-null here, since equals is called on
        // it.
        if (item.label.equals("本月订单数") || item.label.equals("上月订单数")) {
            holder.setTextColor(R.id.tv_item_community_fee, getContext().getResources().getColor(R.color.text_color_black));
            holder.setText(R.id.tv_item_community_fee, String.valueOf(item.getAmount()));
        } else {
            holder.setTextColor(R.id.tv_item_community_fee, getContext().getResources().getColor(R.color.text_color_high_light));
            holder.setText(R.id.tv_item_community_fee, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getAmount()))));
        }
    }

    /**
     * Plain holder; bindItem reads label directly as a field and amount through getAmount.
     */
    public static class ReportItem {
        private long amount;
        private String label;

        public ReportItem(long amount, String label) {
            this.amount = amount;
            this.label = label;
        }

        public ReportItem() {
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

    }
}
