/*
 * A lazily created singleton around a Retrofit service for GET apps/custom/zipResource. The reply
 * comes back raw as a ResponseBody, so the caller parses the status and the zip URL itself.
 */
package com.ixdelin.mobile.appmaker.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Asks for the downloadable resource pack: {status, zipUrl}; status 2 means no update.
 */
public class ResourceApi extends ApiCallbacks {
    private static ResourceApi instance;
    private final Service api;

    interface Service {
        @GET("apps/custom/zipResource")
        Call<ResponseBody> getZipResource();
    }

    private ResourceApi() {
        api = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static synchronized ResourceApi getInstance() {
        if (instance == null) {
            instance = new ResourceApi();
        }
        return instance;
    }

    /**
     * The request is enqueued, so its result arrives later through the adapter built by toCallback
     * rather than as a return value.
     */
    public void getZipResource(ApiCallback<ResponseBody> callback) {
        api.getZipResource().enqueue(toCallback(callback));
    }
}
