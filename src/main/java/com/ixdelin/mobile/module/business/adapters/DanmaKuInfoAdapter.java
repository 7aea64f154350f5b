/*
 * Binds recent-purchase notices into list rows: an avatar image, a "just bought this product" line
 * and an optional arrow that opens the product. The constructor's type decides which image fills
 * the avatar, and arrowVisible decides whether rows respond to taps. Both are fixed for the
 * adapter's lifetime.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;

import de.hdodenhof.circleimageview.CircleImageView;

public class DanmaKuInfoAdapter extends BaseQuickAdapter<DanmakuInfo, BaseViewHolder> {

    /**
     * Type 17 shows the product image in the avatar slot. Any other value shows the member's
     * image.
     */
    private int type;
    private boolean arrowVisible;

    public DanmaKuInfoAdapter(@LayoutRes int layoutResId, boolean arrowVisible, int Type) {
        super(layoutResId);
        this.type = Type;
        this.arrowVisible = arrowVisible;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DanmakuInfo danmakuInfo) {
        bindItem(baseViewHolder, danmakuInfo);
    }

    protected void bindItem(final BaseViewHolder holder, final DanmakuInfo item) {
        if (type == 17) {
            Glide.with(getContext())
                    .load(item.productImage)
                    .apply(ImageSlideViewerActivity2.requestOptions)
                    .into((CircleImageView) holder.findView(BusinessResource.ViewIds.iv_avatar));
        } else {
            Glide.with(getContext())
                    .load(item.memberImage)
                    .apply(ImageSlideViewerActivity2.requestOptions)
                    .into((CircleImageView) holder.findView(BusinessResource.ViewIds.iv_avatar));
        }
        // Cleared first, so a recycled row whose member has no name shows nothing instead of the
        // previous row's text.
        holder.setText(BusinessResource.ViewIds.tv_buy_info, "");
        // members with a positive id are shown with a masked name
        if (!TextUtils.isEmpty(item.memberId) && Integer.valueOf(item.memberId) > 0) {
            if (!TextUtils.isEmpty(item.memberName)) {
                holder.setText(BusinessResource.ViewIds.tv_buy_info,
                        item.memberName.substring(0, 1).concat("**刚刚购买了这款商品"));
            }
        } else {
            // An empty or non-positive member id shows the full name. An empty name leaves the
            // text empty.
            if (!TextUtils.isEmpty(item.memberName)) {
                holder.setText(BusinessResource.ViewIds.tv_buy_info,
                        item.memberName.concat("刚刚购买了这款商品"));
            }
        }
        // A row gets a click handler only when the arrow is shown. A tap opens the product detail
        // for a non-empty productId and does nothing otherwise.
        if (arrowVisible) {
            holder.setVisible(BusinessResource.ViewIds.iv_arrow, true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = item.productId;
                    if (!TextUtils.isEmpty(id)) {
                        PanicUtils.openProductDetail(getContext(), id);
                    }
                }
            });
        } else {
            // Hidden with GONE rather than INVISIBLE, so the arrow takes up no space.
            holder.setGone(BusinessResource.ViewIds.iv_arrow, true);
        }
    }
}
