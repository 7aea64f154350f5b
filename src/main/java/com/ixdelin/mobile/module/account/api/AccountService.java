package com.ixdelin.mobile.module.account.api;

import okhttp3.ResponseBody;

import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;

import okhttp3.RequestBody;

import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.account.models.BalanceOutWay;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.account.models.RegionArea;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.account.models.ShopProtocolCashDetail;
import java.util.List;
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

    /** The members the member (id or session token) brought in, or those of his group; where may hold createdAt {$gte}. */
    @GET("mems/{memberId}/distribution/{kind}")
    Call<MaxResponse<DistributionMember>> getDistributionMembers(@Path("memberId") String memberId, @Path("kind") String kind, @Query("where") String where,
                                                                 @Query("order") String order, @Query("skip") int skip, @Query("limit") int limit);

    /** The districts the member is the regional agent of. */
    @GET("mems/{memberId}/region/areas")
    Call<MaxResponse<RegionArea>> getRegionAreas(@Path("memberId") String memberId);

    /** The agent's income and completed orders of today, this month and in all (zoneCode 0: every district). */
    @GET("mems/{memberId}/region/income")
    Call<ResponseBody> getRegionOrderIncome(@Path("memberId") String memberId, @Query("zoneCode") int zoneCode);

    /** The orders of the agent's districts matching where (zoneCode), newest first. */
    @GET("mems/{memberId}/region/orders")
    Call<MaxResponse<RegionOrderReport>> getRegionOrders(@Path("memberId") String memberId, @Query("where") String where,
                                                         @Query("order") String order, @Query("skip") int skip, @Query("limit") int limit);

    /** The community leader's earnings report: daily, monthly and his lower leaders (nextLeaderDataList). */
    @GET("mems/{memberId}/community/report")
    Call<ResponseBody> fetchCommunityReport(@Path("memberId") String memberId);

    /** The orders the leader earned from, newest first. */
    @GET("mems/{memberId}/community/orderReports")
    Call<MaxResponse<CommunityOrderReport>> fetchOrderReports(@Path("memberId") String memberId, @Query("order") String order,
                                                              @Query("skip") int skip, @Query("limit") int limit);

    /** The products of one community order and the leader's income from each. */
    @GET("community/orders/{orderId}/revenues")
    Call<MaxResponse<CommunityRevenue>> fetchRevenueBreakdown(@Path("orderId") String orderId, @Query("skip") int skip, @Query("limit") int limit);

    /** The points packages on sale. */
    @GET("integral/packages")
    Call<MaxResponse<BuyPoint>> getBuyPoints();

    /** Whether the member may withdraw now: allowApply. */
    @GET("mems/{memberId}/withdrawalRight")
    Call<WithdrawalRight> getWithdrawalRight(@Path("memberId") String memberId);

    /** The ways withdrawals are paid out: outputWay {card, alipay, wechat}. */
    @GET("settings/balanceOutWay")
    Call<BalanceOutWay> getBalanceOutWay();

    /** The member's balance changes matching where (useType), newest first. */
    @GET("mems/{memberId}/balanceRecords")
    Call<MaxResponse<BalanceDetail>> getBalanceRecords(@Path("memberId") String memberId, @Query("where") String where,
                                                      @Query("order") String order, @Query("skip") int skip, @Query("limit") int limit);

    /** Asks for a withdrawal: {amount (cents), applyType, account, name}; the amount is frozen until paid out. */
    @POST("mems/{memberId}/withdrawals")
    Call<ResponseBody> withdraw(@Path("memberId") String memberId, @Body RequestBody body);

    /** The member's favorites of one kind (where {type}); mall products come under resultList.produceBBCResults. */
    @GET("mems/{memberId}/favor")
    Call<FavorList> getFavors(@Path("memberId") String memberId, @Query("where") String where);

    @DELETE("mems/{memberId}/favor/{selfId}")
    Call<ResponseBody> deleteFavor(@Path("memberId") String memberId, @Path("selfId") String selfId);

    /** The member's orders matching where. */
    @GET("mems/{memberId}/mallOrders")
    Call<ResponseBody> getMallOrders(@Path("memberId") String memberId, @Query("where") String where);

    /** Applies for after-sale service on an order item of a mall. */
    @POST("mall/sale/createSaleService")
    Call<ResponseBody> createSaleService(@Body RequestBody body);

    /** After-sale applications (mall/sale/service of malls, sale/service of the platform) matching where, newest first. */
    @GET("{store}")
    Call<MaxResponse<SaleServiceProgress>> getSaleServices(@Path(value = "store", encoded = true) String store, @Query("where") String where,
                                                           @Query("order") String order);

    /** Records the parcel sent back for an application: {expressCompanyCode, expressNum}. */
    @PUT("{store}/{id}")
    Call<ResponseBody> updateSaleService(@Path(value = "store", encoded = true) String store, @Path("id") String id, @Body RequestBody body);

    /** The member's application to open a shop; id 0 when there is none. */
    @GET("mems/{memberId}/shopApply")
    Call<MerchantSettled> getShopApply(@Path("memberId") String memberId);

    /** Submits (or resubmits) the member's application; answers {id}. */
    @POST("mems/{memberId}/shopApply")
    Call<ResponseBody> submitShopApply(@Path("memberId") String memberId, @Body MerchantSettled settled);

    @GET("shopApply/protocol")
    Call<ShopProtocol> getShopProtocol();

    /** The fee bills of an application. */
    @GET("shopApply/{applyId}/bills")
    Call<List<ShopProtocolCashDetail>> getShopApplyBills(@Path("applyId") String applyId);

    /** Asks for the fee of a rejected application back: type 1 the deposit, 2 the annual fee. */
    @POST("shopApply/{applyId}/refund/{type}")
    Call<ResponseBody> applyShopRefund(@Path("applyId") String applyId, @Path("type") int type);
}
