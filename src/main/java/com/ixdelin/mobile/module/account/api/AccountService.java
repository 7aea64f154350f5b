package com.ixdelin.mobile.module.account.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit service of the account module, built on the api Retrofit instance of CommonLibApp.
 * Paths resolve against its base URL; nothing is sent until the Call is enqueued.
 */
public interface AccountService {

    /**
     * The law texts of the app; the register agreement is its registerAgreement field.
     */
    @GET("apps/custom/law/{appId}")
    Call<ResponseBody> getLaw(@Path("appId") String appId);

    /**
     * The share settings of the member card: title, icon and desc.
     */
    @GET("settings/share/memberCard")
    Call<ResponseBody> getShareCard();
}
