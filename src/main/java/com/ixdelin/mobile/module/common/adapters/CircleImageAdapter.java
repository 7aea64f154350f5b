/*
 * Shows a list of image URLs as square thumbnails, optionally capped at maxCount items. Each URL
 * is normalized and then resized by ImageUrlUtils before Glide loads it with one shared set of
 * options: a default drawable as placeholder and on error, centre crop and no animation. When only
 * one item is shown it is requested at 96 by 96; otherwise each image is requested at 48 by 48.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.ImageRes;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.SquareImageView;

import java.util.List;

/**
 * 朋友圈图片
 */
public class CircleImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> images;
    /**
     * 0 means no cap, and the two-argument constructor leaves it at 0.
     */
    private int maxCount;
    private final RequestOptions options = new RequestOptions()
            .error(ImageRes.def_item_details)
            .placeholder(ImageRes.def_item_details)
            .centerCrop()
            .dontAnimate();

    public CircleImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public CircleImageAdapter(Context context, List<String> images, int maxCount) {
        this.context = context;
        this.images = images;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Example: 12 images with maxCount 9 show 9 items, and 5 images with maxCount 9 show 5.
        if (maxCount == 0) {
            return images.size();
        } else if (images.size() > maxCount) {
            return maxCount;
        } else {
            return images.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CircleImageViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutResources.mcommon_item_circle_image, viewGroup, false);
            holder = new CircleImageViewHolder();
            holder.image = (SquareImageView) view.findViewById(IdResources.circle_image_item_image);
            view.setTag(holder);
        } else {
            holder = (CircleImageViewHolder) view.getTag();
        }

        // The size choice uses getCount, so a list capped down to one item also gets the larger
        // request.
        if (getCount() == 1) {
            Glide.with(context).load(ImageUrlUtils.resizeUrl(context, ImageUrlUtils.normalizeUrl(images.get(i)), 96, 96)).apply(options).into(holder.image);
        } else {
            Glide.with(context).load(ImageUrlUtils.resizeUrl(context, ImageUrlUtils.normalizeUrl(images.get(i)), 48, 48)).apply(options).into(holder.image);
        }

        return view;
    }

    static class CircleImageViewHolder {
        SquareImageView image;
    }
}
