package com.ixdelin.mobile.module.common.services;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

/**
 * Live-room gifts: fetches the enabled gifts and loads their images into Glide's cache ahead of
 * time, so a gift shows at once when it is sent in a room.
 */
public class GiftImageService {

    public void loadGiftImages(final Context context) {
        final Context appContext = context.getApplicationContext();
        CommonApiManager.getInstance().loadGiftInfo(new ApiCallbacks.ApiCallback<MaxResponse<Gift>>() {
            @Override
            public void onSuccess(MaxResponse<Gift> response) {
                if (response == null || response.getResults() == null) {
                    return;
                }
                for (Gift gift : response.getResults()) {
                    if (!TextUtils.isEmpty(gift.getImage())) {
                        Glide.with(appContext).load(ImageUrlUtils.formatUrl(gift.getImage())).preload();
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("gifts: " + error.getMessage());
            }
        });
    }
}
