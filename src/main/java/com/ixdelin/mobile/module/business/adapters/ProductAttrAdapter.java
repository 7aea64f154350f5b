/*
 * Backs a ViewPager of product media, building each page as a plain view and using that view as
 * the page's key. When a video URL exists, page 0 is a VideoView on that URL in place of the first
 * picture, while the page count stays the number of pictures. The other pages load their picture
 * from its full URL. The pager's owner forwards resume, pause and destroy, which act on the last
 * video view created.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * The pictures of a product page, the product's video first when it has one; the video follows
 * the page's life (resume, pause, destroy).
 */
public class ProductAttrAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> icons;
    private final String videoUrl;
    private VideoView videoView;

    public ProductAttrAdapter(Context context, List<String> icons, List<Product.ProductVideo> videos) {
        this.context = context;
        this.icons = icons;
        // Only the first video's source URL is used; a null or empty list leaves videoUrl null, so
        // every page is a picture.
        this.videoUrl = videos == null || videos.isEmpty() ? null : videos.get(0).getSourceUrl();
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        if (position == 0 && videoUrl != null) {
            videoView = new VideoView(context);
            videoView.setVideoURI(Uri.parse(videoUrl));
            page = videoView;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.with(context).load(ImageUrlUtils.getFullUrl(icons.get(position))).into(image);
            page = image;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void resume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void destroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            // Clearing the field makes any later resume or pause call do nothing.
            videoView = null;
        }
    }
}
