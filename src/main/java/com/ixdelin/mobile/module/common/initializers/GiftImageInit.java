/*
 * Starts the gift image download through GiftImageService, but only when the live integer resource
 * is below 1001.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.services.GiftImageService;

public class GiftImageInit {

    public void init(Context context) {
        initGiftImage(context);
    }

    private void initGiftImage(Context context) {
        // For example, a value of 1000 loads the images, while 1001 or more skips them.
        if (context.getResources().getInteger(CommonResources.IntegerRes.live) < 1001) {
            new GiftImageService().loadGiftImages(context);
        }
    }
}
