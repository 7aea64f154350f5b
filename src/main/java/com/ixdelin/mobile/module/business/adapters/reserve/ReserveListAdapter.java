/*
 * Binds reservation items to a fixed row layout. Each row shows the item's name and its picture,
 * loaded from a resized URL. A flag set from outside chooses between a card style and a flat
 * style.
 */
package com.ixdelin.mobile.module.business.adapters.reserve;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.tianma.yigou.R;

import java.util.List;

/**
 * Reservation services of a shop home area, one a row: picture and name, drawn as cards in card
 * mode.
 */
public class ReserveListAdapter extends BaseQuickAdapter<ReserveItem, BaseViewHolder> {
    /**
     * Read on every bind, so a change reaches only rows bound after it. Rows already on screen
     * keep their style until they are bound again.
     */
    private boolean cardMode;

    public ReserveListAdapter(List<ReserveItem> data) {
        super(R.layout.mbusiness_item_reserve_cell, data);
    }

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, ReserveItem item) {
        // Both branches set the style because row views are recycled. A row last drawn as a card
        // must be reset when card mode is off.
        if (cardMode) {
            AppConfigUtil.showCardStyle(holder.getView(R.id.card_view));
        } else {
            AppConfigUtil.hideCardStyle(holder.getView(R.id.card_view));
        }
        holder.setText(R.id.tv_reserve_name, item.getName());
        // The picture is requested at 100 by 75, a 4:3 size, rather than at full size.
        ImageLoader2.with(getContext()).load(ImageUrlUtils.getResizedUrl(getContext(), item.getPic(), 100, 75))
                .into((ImageView) holder.getView(R.id.iv_reserve_pic));
    }
}
