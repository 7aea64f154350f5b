package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.AdvConfig;

/**
 * The opening advertisement. init() fetches its set-up from the platform and keeps it, in memory
 * and as JSON in the preferences file "adv" (key "config"), for the advertisement screen. A failed
 * request keeps the set-up stored last time.
 */
public class AdvManager {

    private static AdvManager instance;
    private AdvConfig advConfig;

    public static AdvManager getInstance() {
        if (instance == null) {
            instance = new AdvManager();
        }
        return instance;
    }

    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        CommonApiManager.getInstance().loadAdvConfig(new ApiCallbacks.ApiCallback<AdvConfig>() {
            @Override
            public void onSuccess(AdvConfig result) {
                advConfig = result;
                PrefUtil.putString(appContext, "adv", "config", CommonLibApp.getInstance().getGson().toJson(result));
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("adv config: " + error.getMessage());
            }
        });
    }
}
