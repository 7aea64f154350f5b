package com.ixdelin.mobile.appmaker.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Reads this build's platform record: {valid, apiUrl, sdkUrl, imUrl}. LaunchActivity stores the
 * URLs when valid and drops them when not.
 */
public class BuildInfoApi extends ApiCallbacks {
    private static BuildInfoApi instance;
    private final Service api;

    interface Service {
        @GET("apps/build/{appId}")
        Call<ResponseBody> getBuildInfo(@Path("appId") String appId);
    }

    private BuildInfoApi() {
        api = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static synchronized BuildInfoApi getInstance() {
        if (instance == null) {
            instance = new BuildInfoApi();
        }
        return instance;
    }

    public void getBuildInfo(String appId, ApiCallback<ResponseBody> callback) {
        api.getBuildInfo(appId).enqueue(toCallback(callback));
    }
}
