/*
 * Binds each hall card in a list: a corner radius from the shared style config, a background that
 * is either a remote image or a solid colour, the hall name, a cover image, and a click that opens
 * the hall's link. convert only delegates to bindHall, which looks up every view through the
 * holder on each bind. The corner radius is applied only when both a style config and a card view
 * exist.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.HallArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.SquareImageView;

import java.util.List;

public class ShopHallAdapter extends BaseQuickAdapter<HallArea.Hall, BaseViewHolder> {
    public ShopHallAdapter(int layoutResId, List<HallArea.Hall> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HallArea.Hall hall) {
        bindHall(holder, hall);
    }

    protected void bindHall(BaseViewHolder holder, HallArea.Hall hall) {
        // Both checks are needed: the style config may be absent, and a layout without card_view
        // returns null from findView.
        if (AreaTypeUtils.getInstance().getStyleConfig() != null && holder.findView(BusinessResource.ViewIds.card_view) != null)
            AppConfigUtil.setCornerRadius(holder.findView(BusinessResource.ViewIds.card_view), true, AreaTypeUtils.getInstance().getStyleConfig().cardRadius);
        // Background type "2" loads bgImg as an image; every other value, including an empty one,
        // uses bgColor.
        if (hall.bgType.equals("2")) {  //图片
            Glide.with(getContext())
                    .load(ImageUrlUtils.getImageUrl(getContext(), hall.bgImg, 0, DensityUtils.dp2px(getContext(), 30)))
                    .apply(ImageSlideViewerActivity.defaultOptions)
                    .into((ImageView) holder.findView(BusinessResource.ViewIds.iv_bg));
        } else { //默认
            ImageView bg = (ImageView) holder.findView(BusinessResource.ViewIds.iv_bg);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "#12", and the catch then falls back to the highlight colour instead of stopping
            // the bind.
            try {
                bg.setBackgroundColor(Color.parseColor(hall.bgColor));
            } catch (IllegalArgumentException e) {
                bg.setBackgroundColor(getContext().getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            }
        }

        ((TextView) holder.findView(BusinessResource.ViewIds.tv_title)).setText(hall.name);

        SquareImageView squareImageView = (SquareImageView) holder.findView(BusinessResource.ViewIds.ppiv_cover);
        // The cover URL is requested through ImageUrlUtils with a 120dp size argument and loaded
        // with the same default options as the background.
        Glide.with(getContext())
                .load(ImageUrlUtils.getImageUrl(getContext(), hall.masterGraph, 0, DensityUtils.dp2px(getContext(), 120)))
                .apply(ImageSlideViewerActivity.defaultOptions)
                .into(squareImageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halls without a jumpUrl still get a listener, but a click on them does nothing.
                if (!TextUtils.isEmpty(hall.jumpUrl)) {
                    ActionUtil.openLink(getContext(), hall.jumpUrl, hall.name);
                }
            }
        });
    }
}
