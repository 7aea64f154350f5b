/*
 * Binds delivery points into a chooser list. Each row shows an icon, name, distance and address,
 * plus a "choose" label that appears only in choosable mode. setChoosable only stores the flag, so
 * rows already on screen pick it up when they are next bound.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

public class DeliveryPointListAdapter extends BaseQuickAdapter<DeliveryPoint, BaseViewHolder> {

    private boolean choosable;
    private String currentUser;

    /**
     * The zone id is read once, here, from the application instance.
     */
    public DeliveryPointListAdapter(@LayoutRes int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        currentUser = CommonLibApp.getInstance().getZoneId();
    }

    public void setChoosable(boolean choosable) {
        this.choosable = choosable;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DeliveryPoint deliveryPoint) {
        bindPoint(baseViewHolder, deliveryPoint);
    }

    protected void bindPoint(BaseViewHolder holder, DeliveryPoint deliveryPoint) {
        // The icon URL is built for a 50 by 50 size before Glide loads it into the cover view.
        Glide.with(getContext())
                .load(ImageUrlUtils.getIconUrl(getContext(), deliveryPoint.getMemberIcon(), 50, 50))
                .apply(ImageSlideViewerActivity2.requestOptions)
                .into(((ImageView) holder.getView(BusinessResource.ViewIds.iv_item_community_choose_cover)));
        // The name is prefixed with a single space.
        holder.setText(BusinessResource.ViewIds.tv_item_community_title, " "+deliveryPoint.getName());
        // The distance is turned into text with String.valueOf and passed as the argument of the
        // distance format string, so its placeholder receives exactly that text.
        holder.setText(BusinessResource.ViewIds.tv_item_choose_community_distance, getContext().getString(BusinessResource.StringIds.business_distance_text,
                String.valueOf(deliveryPoint.getDistance())));
        holder.setText(BusinessResource.ViewIds.tv_item_community_location, deliveryPoint.getAddress());
        // Visibility is set in both branches, so a recycled row follows the current flag.
        if (choosable) {
            holder.setGone(BusinessResource.ViewIds.tv_item_choose_community_choose, false);
        } else {
            holder.setGone(BusinessResource.ViewIds.tv_item_choose_community_choose, true);
        }

        // The phone icon and phone number are hidden on every row, whatever the data.
        holder.setGone(BusinessResource.ViewIds.iv_phone_icon, true);
        holder.setGone(BusinessResource.ViewIds.tv_item_team_phone, true);
    }
}
