/*
 * Binds ReserveCategory items into reserve cells through BaseQuickAdapter: a name, an optional
 * picture and a tap that starts a screen by action and URI. The shop id, management id and
 * fromShop flag given at construction go into each tap's intent. The horizontal flag only changes
 * the picture's requested width.
 */
package com.ixdelin.mobile.module.business.adapters.reserve;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.tianma.yigou.R;

import java.util.List;

/**
 * Reservation categories of a shop home area; a tap opens the shop's reservations of that
 * category (module.reverse.shop.category).
 */
public class ReserveLabelAdapter extends BaseQuickAdapter<ReserveCategory, BaseViewHolder> {
    /**
     * Horizontal cells request a picture width of 100 instead of 160.
     */
    private final boolean horizontal;
    private final boolean fromShop;
    private final String shopId;
    private final int managementId;
    /**
     * Off by default and read at bind time, so changing it shows only after a refresh.
     */
    private boolean alternateStyle;

    /**
     * Picture size and tap data are fixed here for all rows; only the alternate style can change
     * later.
     */
    public ReserveLabelAdapter(boolean horizontal, List<ReserveCategory> data, boolean fromShop, String shopId, int managementId) {
        super(R.layout.mbusiness_item_reserve_cell, data);
        this.horizontal = horizontal;
        this.fromShop = fromShop;
        this.shopId = shopId;
        this.managementId = managementId;
    }

    /** The second label style: names only, no pictures. */
    public void setAlternateStyle(boolean alternateStyle) {
        this.alternateStyle = alternateStyle;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ReserveCategory category) {
        holder.setText(R.id.tv_reserve_name, category.getName());
        // In the alternate style the picture is gone and takes no space; the load below still
        // runs.
        holder.setGone(R.id.iv_reserve_pic, alternateStyle);
        // The requested size is 100×75 in horizontal cells and 160×75 otherwise.
        ImageLoader2.with(getContext()).load(ImageUrlUtils.getResizedUrl(getContext(), category.getIcon(), horizontal ? 100 : 160, 75))
                .into((ImageView) holder.getView(R.id.iv_reserve_pic));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is matched by the literal goto action and a URI whose scheme is the
                // app_id string and whose host is module.reverse.shop.category.
                Intent intent = new Intent("ixdelin.action.goto", Uri.parse(getContext().getString(R.string.app_id) + "://module.reverse.shop.category"));
                intent.putExtra("title", category.getName());
                intent.putExtra("mall_id", shopId);
                intent.putExtra("management_id", managementId);
                intent.putExtra("label_id", category.getId());
                intent.putExtra("is_bbc_reserve_category", fromShop);
                getContext().startActivity(intent);
            }
        });
    }
}
