package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images into views. with(context) builds a Glide request; getInstance().options(..) builds
 * one for Universal-Image-Loader with its display options (large bitmaps such as the splash image).
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    /**
     * Sets up Universal-Image-Loader; a request through options() does it on first use otherwise.
     */
    public static void init(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public static Request with(Context context) {
        return new Request(context, null);
    }

    public Request options(DisplayImageOptions options) {
        return new Request(null, options);
    }

    /** A request drawn with the context of the view it goes into, kept in the caches or not. */
    public Request setCacheEnabled(boolean enabled) {
        return new Request(null, null).cacheable(enabled);
    }

    public Request load(String url) {
        return new Request(null, null).load(url);
    }

    /**
     * One image request: a source (address or resource id), what to show meanwhile and on error,
     * and how to draw it.
     */
    public static class Request {
        private final Context context;
        private final DisplayImageOptions displayOptions;
        private Object source;
        private int placeholderId;
        private int errorId;
        private boolean circle;
        private boolean animate;
        private boolean skipCache;
        private boolean centerCrop;
        private boolean showError = true;

        Request(Context context, DisplayImageOptions displayOptions) {
            this.context = context;
            this.displayOptions = displayOptions;
        }

        public Request load(String url) {
            source = url;
            return this;
        }

        public Request load(java.io.File file) {
            source = file;
            return this;
        }

        public Request load(int resId) {
            source = resId;
            return this;
        }

        public Request placeholder(int resId) {
            placeholderId = resId;
            return this;
        }

        public Request error(int resId) {
            errorId = resId;
            return this;
        }

        /** Whether the error image shows when the load fails (it does unless turned off). */
        public Request showError(boolean showError) {
            this.showError = showError;
            return this;
        }

        /**
         * Crops the image to a circle (avatars).
         */
        public Request circle() {
            circle = true;
            return this;
        }

        public Request circleCrop() {
            return circle();
        }

        /**
         * Cross-fades the image in when it arrives.
         */
        public Request animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        /**
         * Loads the image afresh, past the memory and disk caches.
         */
        public Request crossFade(boolean crossFade) {
            return animate(crossFade);
        }

        /**
         * Crops the image to fill its view.
         */
        public Request centerCrop() {
            return centerCrop(true);
        }

        public Request centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public Request crop() {
            return centerCrop();
        }

        public Request crop(boolean crop) {
            return centerCrop(crop);
        }

        public Request circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /** The request as set up so far (for chains that end in build().into(view)). */
        public Request build() {
            return this;
        }

        public Request skipCache(boolean skipCache) {
            this.skipCache = skipCache;
            return this;
        }

        public Request skipMemoryCache(boolean skip) {
            return skipCache(skip);
        }

        public Request cacheable(boolean cacheable) {
            return skipCache(!cacheable);
        }

        public Request setCacheEnabled(boolean enabled) {
            return cacheable(enabled);
        }

        public Request cache(boolean enabled) {
            return cacheable(enabled);
        }

        public Request loadFile(String path) {
            return load(new java.io.File(path));
        }

        public void into(ImageView view) {
            if (displayOptions != null) {
                init(view.getContext());
                String uri = source instanceof Integer ? "drawable://" + source
                        : source instanceof java.io.File ? "file://" + ((java.io.File) source).getAbsolutePath()
                        : (String) source;
                ImageLoader.getInstance().displayImage(uri, view, displayOptions);
                return;
            }
            RequestOptions options = new RequestOptions();
            if (placeholderId != 0) {
                options = options.placeholder(placeholderId);
            }
            if (errorId != 0 && showError) {
                options = options.error(errorId);
            }
            if (circle) {
                options = options.circleCrop();
            }
            if (centerCrop) {
                options = options.centerCrop();
            }
            if (skipCache) {
                options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            RequestBuilder<Drawable> builder = Glide.with(context != null ? context : view.getContext())
                    .load(source).apply(options);
            if (animate) {
                builder = builder.transition(DrawableTransitionOptions.withCrossFade());
            }
            builder.into(view);
        }
    }
}
