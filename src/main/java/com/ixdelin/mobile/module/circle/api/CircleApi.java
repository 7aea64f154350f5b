package com.ixdelin.mobile.module.circle.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The moments the app's server lists (from the Hermes posts, with each author's name and picture).
 */
public class CircleApi extends ApiCallbacks {

    /** Moments per page. */
    public static final int PAGE_SIZE = 20;

    interface Service {
        @GET("hermes/circles")
        Call<ResponseBody> getCircles(@Query("skip") int skip, @Query("limit") int limit);
    }

    private static CircleApi instance;
    private final Service service;

    private CircleApi() {
        service = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static CircleApi getInstance() {
        if (instance == null) {
            instance = new CircleApi();
        }
        return instance;
    }

    /** Page (from 0) of everyone's moments, newest first, as JSON for CircleJsonParser. */
    public void getCircles(int page, ApiCallback<ResponseBody> callback) {
        service.getCircles(page * PAGE_SIZE, PAGE_SIZE).enqueue(toCallback(callback));
    }
}
