/*
 * Builds the HTTP headers for payment requests from PayConfig's app id and API key, a fixed
 * User-Agent and the current user's session token.
 */
package com.ixdelin.mobile.module.common.pay;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestHeaders {

    static Map<String, String> buildHeaders() {
        return buildHeaders(true);
    }

    static Map<String, String> buildHeaders(boolean autoLogin) {
        Map<String, String> headers = new HashMap<>();
        putHeaders(headers, PayConfig.appId,PayConfig.apiKey);
        return headers;
    }


    static void putHeaders(Map<String, String> headers, String appId, String apikey) {
        headers.put("X-ML-AppId", appId);
        headers.put("X-ML-APIKey", apikey);
        headers.put("User-Agent",  "appmaker-v1.0");
        // The session token is looked up through UserManager on each call, using the application
        // context.
        headers.put("X-ML-Session-Token", UserManager.getInstance().getSessionToken(CommonLibApp.getInstance().getApplicationContext()));

    }
}
