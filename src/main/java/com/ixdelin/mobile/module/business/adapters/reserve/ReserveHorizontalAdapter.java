package com.ixdelin.mobile.module.business.adapters.reserve;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.tianma.yigou.R;

import java.util.List;

/**
 * Reservation services of a shop home area in a horizontal strip; with more than two a cell is
 * narrower, so that the next one peeks in.
 */
public class ReserveHorizontalAdapter extends ReserveListAdapter {
    private final boolean narrow;

    public ReserveHorizontalAdapter(boolean narrow, List<ReserveItem> data) {
        super(data);
        this.narrow = narrow;
    }

    @Override
    protected void convert(BaseViewHolder holder, ReserveItem item) {
        super.convert(holder, item);
        holder.getView(R.id.iv_reserve_pic).getLayoutParams().width = DensityUtils.dp2px(getContext(), narrow ? 120 : 160);
    }
}
