/*
 * Configures and starts the MaxLeap SDK. The REST server comes from the "custom" preferences and
 * falls back to AppConfig.serverUrl. An IM URL is used only if one is saved. The app id and client
 * key come from string resources. Both server URLs are set before MaxLeap.initialize is called.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;
import android.text.TextUtils;

import com.maxleap.MaxLeap;
import com.maxleap.TestUtils;
import com.maxleap.im.IMUtils;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

public class MaxLeapInit {

    public void init(Context context) {
        initMaxleap(context);
    }

    private void initMaxleap(Context context) {
        TestUtils.useRestServer(getSdkUrl(context));
        // An empty or missing imUrl skips IMUtils.useUrl entirely.
        if (!TextUtils.isEmpty(getImUrl(context))) {
            IMUtils.useUrl(getImUrl(context));
        }
        MaxLeap.Options options = new MaxLeap.Options();
        options.appId = context.getString(CommonResources.StringRes.app_id);
        options.clientKey = context.getString(CommonResources.StringRes.rest_api_key);
        options.serverRegion = "CN";
        options.apiTimeout = 60 * 1000;
        options.analyticsEnable = false;
        options.autoTrackStrategy = 1;

        /**禁用MaxLeap Push服务*/
        options.enableMaxleapPush = false;
        MaxLeap.initialize(context, options);
    }

    private String getSdkUrl(Context context) {
        String sdkUrl = PrefUtil.getString(context, "custom", "sdkUrl", "");
        // An empty saved sdkUrl, including the missing-key default "", falls back to
        // AppConfig.serverUrl. A non-empty one overrides it.
        return TextUtils.isEmpty(sdkUrl) ? AppConfig.serverUrl : sdkUrl;
    }

    private String getImUrl(Context context) {
        return PrefUtil.getString(context, "custom", "imUrl", "");
    }
}
