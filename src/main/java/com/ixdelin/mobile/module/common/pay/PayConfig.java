package com.ixdelin.mobile.module.common.pay;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;

/**
 * Holds the pay configuration shared by the payment channels.
 */
public class PayConfig {

    public static Context appContext;
    public static String appId;
    public static String apiKey;
    private static String baseUrl = "https://api.maxleap.cn";
    private static String apiVersion = "2.0";
    private static String apiUrl = baseUrl + "/" + apiVersion;
    static SerialExecutor executor = new SerialExecutor();
    static CallbackHandlerThread restWorker = new CallbackHandlerThread("MLRestWorker");

    /**
     * Stores the credentials, starts the rest worker once and takes the api url from the app.
     */
    public static void init(Context context,String appId,String apiKey) {
        appContext = context;
        PayConfig.appId = appId;
        PayConfig.apiKey = apiKey;
        if (!restWorker.isAlive()) {
            restWorker.start();
            restWorker.createWorkerHandler();
        }
        PayConfig.apiUrl= CommonLibApp.getInstance().getBaseUrl();
    }

    public static String getApiUrl() {
        return apiUrl;
    }
}
