// Stand-in for the MaxLeap social SDK "Hermes" (not served): records the server and app keys it is initialised with.
package com.maxleap.social;

import android.content.Context;

public class MLHermes {

    private static String serverUrl;
    private static String appId;
    private static String apiKey;

    public static void useServer(String url) {
        serverUrl = url;
    }

    public static void initialize(Context context, String appId, String apiKey) {
        MLHermes.appId = appId;
        MLHermes.apiKey = apiKey;
    }
}
