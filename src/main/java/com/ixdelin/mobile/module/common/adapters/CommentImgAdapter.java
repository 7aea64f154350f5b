/*
 * Binds each URL string in the list to the send_comment_src image of its row. Glide loads it with
 * one static RequestOptions shared by all instances: a default drawable on error, centre crop and
 * no animation. convert delegates to loadImage, which subclasses can override.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.ImageRes;

import java.util.List;

/**
 * 评论图片适配器
 */
public class CommentImgAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    private static final RequestOptions options = new RequestOptions().error(ImageRes.def_item_details).centerCrop().dontAnimate();

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        loadImage(helper, item);
    }

    public CommentImgAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    protected void loadImage(BaseViewHolder holder, String url) {
        com.bumptech.glide.Glide.with(getContext()).load(url).apply(options).into((ImageView) holder.getView(IdResources.send_comment_src));
    }

}
