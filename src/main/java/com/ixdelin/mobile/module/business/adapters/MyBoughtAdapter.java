/*
 * Binds a user's bought items into list rows showing a title, the latest chapter title and a cover
 * image. A remark link is shown for every status except 5.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.MyBought;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class MyBoughtAdapter extends BaseQuickAdapter<MyBought, BaseViewHolder> {

    public MyBoughtAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyBought myBought) {
        bindBought(baseViewHolder, myBought);
    }

    protected void bindBought(final BaseViewHolder holder, final MyBought item){
        holder.setText(BusinessResource.ViewIds.tv_bought_declare, item.getLastChapterTitle());
        holder.setText(BusinessResource.ViewIds.tv_bought_title, item.getTitle());
        // The cover URL is built for a 62 by 62 size, and the placeholder drawable is shown until
        // the image arrives.
        ImageLoader2.with(getContext())
                .load(ImageUrlUtils.buildImageUrl(getContext(), item.getCoverIcon(), 62, 62))
                .placeholder(BusinessResource.DrawableIds.def_item)
                .into((ImageView) holder.getView(BusinessResource.ViewIds.iv_bought_cover));
        // Both branches set visibility, so a recycled row never keeps the previous item's state.
        if (item.getStatus() == 5) {
            holder.setGone(BusinessResource.ViewIds.tv_goto_remark,true);
        }else {
            holder.setGone(BusinessResource.ViewIds.tv_goto_remark,false);
        }
    }
}
