/*
 * A lazily created singleton that wraps a Retrofit service for GET apps/status. checkStatus queues
 * the call, and ApiCallbacks.toCallback adapts the Retrofit result to the caller's ApiCallback.
 */
package com.ixdelin.mobile.appmaker.api;

import com.ixdelin.mobile.module.account.models.AppStatus;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Asks the platform whether this generated app is still active (AppStatus.isValid()).
 */
public class AppApiManager extends ApiCallbacks {
    private static AppApiManager instance;
    private final Service api;

    interface Service {
        @GET("apps/status")
        Call<AppStatus> checkStatus();
    }

    private AppApiManager() {
        api = CommonLibApp.getInstance().getApiService(Service.class);
    }

    /**
     * This is synchronized so that two threads calling it first at the same moment still build a
     * single instance and one Retrofit service.
     */
    public static synchronized AppApiManager getInstance() {
        if (instance == null) {
            instance = new AppApiManager();
        }
        return instance;
    }

    public void checkStatus(ApiCallback callback) {
        api.checkStatus().enqueue(toCallback(callback));
    }
}
