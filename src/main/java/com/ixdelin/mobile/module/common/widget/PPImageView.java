package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.o;

import com.ixdelin.mobile.module.common.CommonResources.DrawableResources;
import com.ixdelin.mobile.module.common.utils.ImageTransformUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;

/**
 * Description: 带圆角的ImageView
 */
public class PPImageView extends o {

    public PPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ListUtils.applyAttributes(this, attrs, defStyleAttr, 0);
    }

    public void setImageUrl(String imageUrl) {
        PPImageView.loadImage(this, imageUrl, false);
    }

    /**
     * Loads with square corners unless circle is set.
     */
    public static void loadImage(PPImageView imageView, String imageUrl, boolean circle) {
        loadImage(imageView, imageUrl, circle, 0);
    }

    public static void loadImage(PPImageView imageView, String imageUrl, boolean circle, int borderRadiusDP) {
        com.bumptech.glide.i r = com.bumptech.glide.c_2.a(imageView)
                .a(imageUrl)
                .a(DrawableResources.def_item_details)
                .b(DrawableResources.def_item_details)
                .h();
        // The circle crop takes precedence over borderRadiusDP. A radius of 0 or less leaves the
        // corners square.
        if (circle) {
            r.a(new com.bumptech.glide.load.d.a.i());
        } else if (borderRadiusDP > 0) {
            //绘制圆角矩形头像
            r.a(new c.a.a.a.b_2(ImageTransformUtils.dpToPx(borderRadiusDP), 0));
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only explicit positive layout sizes are passed on. MATCH_PARENT (-1), WRAP_CONTENT (-2)
        // and 0 are skipped, and then the request runs without a size.
        if (params != null && params.width > 0 && params.height > 0) {
            r.a(params.width, params.height);
        }
        r.a(imageView);
    }


}
