/*
 * Passes the context to ImageLoader2.init, so the image loader is set up at app startup.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;

public class ImageLoaderInit {

    public void init(Context context) {
        initImageLoader(context);
    }

    private void initImageLoader(Context context) {
        ImageLoader2.init(context);
    }
}
