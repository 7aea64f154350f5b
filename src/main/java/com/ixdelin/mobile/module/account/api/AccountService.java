package com.ixdelin.mobile.module.account.api;

import okhttp3.ResponseBody;

import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import okhttp3.RequestBody;

import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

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

    /**
     * Texts a sign-in code to {phone}.
     */
    @POST("sms/code")
    Call<ResponseBody> sendSmsCode(@Body RequestBody body);

    /**
     * Signs in with {phone, code} (a new phone is registered) or {phone, password}; answers the
     * member record with its sessionToken.
     */
    @POST("mems/login")
    Call<ResponseBody> login(@Body RequestBody body);

    /**
     * Ends the session named by the X-ML-Session-Token header.
     */
    @POST("mems/logout")
    Call<ResponseBody> logout();

    /**
     * Sets a new password: {phone, code, password}.
     */
    @PUT("mems/password")
    Call<ResponseBody> resetPassword(@Body RequestBody body);

    /**
     * Changes fields of the member record (nickName, signature ...).
     */
    @PUT("mems/{memberId}")
    Call<ResponseBody> updateUser(@Path("memberId") String memberId, @Body RequestBody body);

    /**
     * Members matching the where clause; a count above 0 tells that a phone is taken.
     */
    @GET("mems")
    Call<MaxResponse<Object>> queryMembers(@Query("where") String where, @Query("limit") int limit);

    /**
     * Checks {phone, code}, the code texted to the phone.
     */
    @POST("sms/verify")
    Call<ResponseBody> verifySmsCode(@Body RequestBody body);

    /**
     * Moves the member to the phone {phone}, proved by the code texted to it.
     */
    @PUT("mems/{memberId}/phone")
    Call<ResponseBody> changePhone(@Path("memberId") String memberId, @Body RequestBody body);

    /**
     * The member's payments at the cashier desks, newest first.
     */
    @GET("cashier/findByMemId")
    Call<MaxResponse<CashierCreateInfo>> getPayOrders(@Query("memId") String memberId, @Query("where") String where,
                                                     @Query("order") String order, @Query("limit") int limit, @Query("skip") int skip);

    /**
     * Marks one message read or unread: {read}; answers {number} changed.
     */
    @PUT("offline/message/{objectId}/read")
    Call<ResponseBody> markAsRead(@Path("objectId") String objectId, @Body RequestBody body);

    /** The daily limits of exchanging points for balance (maxExAmountsPerDay, maxExTimesPerDay). */
    @GET("integral/exchangeSettings")
    Call<ResponseBody> getExchangeSettings();

    /** Exchanges points of the member (id or session token) for balance; answers his new integral and balance. */
    @POST("mems/{memberId}/integralExchange")
    Call<ResponseBody> exchangePoints(@Path("memberId") String memberId, @Body RequestBody body);

    /** The member's points records, newest first. */
    @GET("mems/{memberId}/integralRecords?order=-createdAt")
    Call<ResponseBody> getIntegralRecords(@Path("memberId") String memberId);

    /** The member's vouchers matching where (status, mallId). */
    @GET("mems/{memberId}/vouchers")
    Call<ResponseBody> getMyVouchers(@Path("memberId") String memberId, @Query("where") String where);

    @GET("mems/{memberId}/bankCards")
    Call<MaxResponse<BankCardInfo>> getBankCards(@Path("memberId") String memberId);

    @DELETE("mems/{memberId}/bankCards/{objectId}")
    Call<ResponseBody> deleteBankCard(@Path("memberId") String memberId, @Path("objectId") String objectId);

    @POST("mems/{memberId}/bankCards")
    Call<ResponseBody> addBankCard(@Path("memberId") String memberId, @Body RequestBody body);

    @GET("banks")
    Call<MaxResponse<Bank>> getBankList();

    /** Whether a card needs its bank branch: isvalid. */
    @GET("settings/bankBranch")
    Call<ResponseBody> getBranchRequirement();
}
