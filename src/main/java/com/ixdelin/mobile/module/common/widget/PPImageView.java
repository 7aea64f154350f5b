/*
 * ImageView that loads an image URL through Glide. It shows a fixed drawable while loading and on
 * error, and scales with fitCenter. It can optionally crop to a circle or round the corners by a
 * radius given in dp. The static loadImage overloads do the work; setImageUrl is the plain,
 * uncropped case.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdelin.mobile.module.common.CommonResources.DrawableResources;
import com.ixdelin.mobile.module.common.utils.ImageTransformUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;

/**
 * Description: 带圆角的ImageView
 */
public class PPImageView extends AppCompatImageView {

    public PPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applies the XML attributes with the same defStyleAttr that was given to super.
        ListUtils.applyAttributes(this, attrs, defStyleAttr, 0);
    }

    public void setImageUrl(String imageUrl) {
        PPImageView.loadImage(this, imageUrl, false);
    }

    public static void loadImage(PPImageView imageView, String imageUrl, boolean circle) {
        loadImage(imageView, imageUrl, circle, 0);
    }

    public static void loadImage(PPImageView imageView, String imageUrl, boolean circle, int borderRadiusDP) {
        // The same drawable serves as placeholder and error image, so a failed load looks like one
        // still loading.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> r = com.bumptech.glide.Glide.with(imageView)
                .load(imageUrl)
                .placeholder(DrawableResources.def_item_details)
                .error(DrawableResources.def_item_details)
                .fitCenter();
        // Circle cropping wins over a corner radius. A radius of 0 or less adds no corner
        // transform.
        if (circle) {
            r.transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        } else if (borderRadiusDP > 0) {
            //绘制圆角矩形头像
            r.transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(ImageTransformUtils.dpToPx(borderRadiusDP), 0));
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only fixed positive sizes override the target. MATCH_PARENT and WRAP_CONTENT are
        // negative, so in those cases Glide sizes the image from the laid-out view.
        if (params != null && params.width > 0 && params.height > 0) {
            r.override(params.width, params.height);
        }
        // into() starts the request with every option set above, so options must be added before
        // this call.
        r.into(imageView);
    }


}
