/*
 * Retrofit declaration of a single GET to the query path, sending carrier type and parcel number
 * as the type and postid parameters.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.models.ExpressInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 快递接口
 */
public interface ExpressApi {
    @GET("query")
    Call<ExpressInfo> queryExpress(@Query("type") String type, @Query("postid") String postid);
}
