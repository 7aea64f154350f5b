/*
 * Declares one Retrofit GET that fetches a member's integral data as a raw body, keyed by the
 * member id in the path.
 */
package com.ixdelin.mobile.module.common.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LgcCommonApi {

    /** 获取会员积分信息*/
    @GET("app/member/{memberId}/integral")
    Call<ResponseBody> getLgcIntegralPension(@Path("memberId") String memberId);
}
