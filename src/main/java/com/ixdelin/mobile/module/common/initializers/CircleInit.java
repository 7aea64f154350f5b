/*
 * Points the MLHermes client at AppConfig.serverUrl, then initializes it with the app id and REST
 * key read from string resources.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.maxleap.social.MLHermes;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.AppConfig;

public class CircleInit {

    public void init(Context context) {
        initCircle(context);
    }

    private void initCircle(Context context) {
        // The server is set before initialize, so the client starts against this URL.
        MLHermes.useServer(AppConfig.serverUrl);
        MLHermes.initialize(context, context.getString(CommonResources.StringRes.app_id), context.getString(CommonResources.StringRes.rest_api_key));
    }
}
