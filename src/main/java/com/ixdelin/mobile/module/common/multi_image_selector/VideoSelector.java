package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/**
 * Opens the picker for videos (ImageSelector in video mode); the picked videos come back as .mp4
 * file paths under "select_result".
 */
public class VideoSelector {

    public static ImageSelector create(Context context) {
        return ImageSelector.create(context).video();
    }
}
