/*
 * Binds balance-change records to rows of a layout the caller chooses. Each row shows a label, the
 * signed amount, the time and the balance left.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.text.format.DateFormat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.models.BalanceDetail;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The balance changes of a shop membership: what changed it, the amount (signed), when, and the
 * balance left after it.
 */
public class MemberByMallBalanceDetailAdapter extends BaseQuickAdapter<BalanceDetail, BaseViewHolder> {

    public MemberByMallBalanceDetailAdapter(int layoutResId, List<BalanceDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BalanceDetail detail) {
        // A null remark falls back to the use type. An empty remark is still shown as it is.
        holder.setText(R.id.tv_detail_type, detail.getRemark() != null ? detail.getRemark() : detail.getUseType());
        // Only a positive amount gets a "+" added here. For example, 5 is prefixed with "+", while
        // 0 and -5 get nothing added.
        holder.setText(R.id.tv_detail_amount, (detail.getUseBalance() > 0 ? "+" : "") + DensityUtils.formatAmount(detail.getUseBalance()));
        holder.setText(R.id.tv_detail_time, DateFormat.format("yyyy-MM-dd HH:mm", detail.getCreatedAt()));
        holder.setText(R.id.tv_detail_balance, DensityUtils.formatAmount(detail.getSurplusBalance()));
    }
}
