/*
 * Wraps Glide in a chainable request. with or getInstance makes a new loader, load or loadResource
 * sets the source, circle, cache and placeholder set options, and into applies them and starts the
 * load. loadBitmap uses only the context and hands the decoded bitmap to a callback instead of a
 * view.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

/**
 * A small builder over Glide: with(context).load(url).circle().placeholder(res).into(view).
 */
public class ImageLoader {

    private final Context context;
    private Object source;
    private final RequestOptions options = new RequestOptions();
    private boolean circle;
    /**
     * Caching stays on unless cache(false) is called.
     */
    private boolean cache = true;
    private int placeholder;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Same as with: a new loader on each call, not a shared instance, so settings never carry over
     * between requests.
     */
    public static ImageLoader getInstance(Context context) {
        return with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        // The address goes through ImageUrlUtils.formatUrl before Glide sees it; loadBitmap does
        // the same.
        source = ImageUrlUtils.formatUrl(url);
        return this;
    }

    public ImageLoader loadResource(int resId) {
        source = resId;
        return this;
    }

    public ImageLoader circle() {
        circle = true;
        return this;
    }

    /** false keeps the image out of the memory and disk caches. */
    public ImageLoader cache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /**
     * Shows the placeholder at once, then the image when it arrives (the placeholder stays when it
     * fails).
     */
    public void into(ImageView view) {
        // A zero id means no placeholder was set.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // When cache is true, Glide keeps its memory cache and uses the AUTOMATIC disk strategy;
        // when false, it skips the memory cache and stores nothing on disk.
        RequestOptions request = options.skipMemoryCache(!cache)
                .diskCacheStrategy(cache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        if (circle) {
            request = request.circleCrop();
        }
        if (placeholder != 0) {
            // The placeholder doubles as the error image, which is why it stays when the load
            // fails.
            request = request.placeholder(placeholder).error(placeholder);
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(source);
        builder.apply(request).into(view);
    }

    /** Receives a loaded picture, or null when it could not be loaded. */
    public interface ImageLoadCallback {
        void onLoaded(android.graphics.Bitmap bitmap);
    }

    /** Loads the picture at url as a bitmap for code that draws it itself (map markers). */
    public void loadBitmap(String url, final ImageLoadCallback callback) {
        // The circle, cache and placeholder settings are not applied here; a failed load reaches
        // the callback as null.
        com.bumptech.glide.Glide.with(context).asBitmap().load(ImageUrlUtils.formatUrl(url))
                .into(new com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap>() {
                    @Override
                    public void onResourceReady(android.graphics.Bitmap resource,
                                                com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> transition) {
                        callback.onLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                        callback.onLoaded(null);
                    }

                    @Override
                    public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                    }
                });
    }
}
