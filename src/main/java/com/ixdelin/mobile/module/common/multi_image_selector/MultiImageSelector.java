package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/**
 * The media picker of the post screens, where it picks a video: VideoSelector under its older name.
 */
public class MultiImageSelector {

    public static ImageSelector create(Context context) {
        return VideoSelector.create(context);
    }
}
