/*
 * Declares Retrofit HTTP endpoints for shared app features: addresses, categories, content pages,
 * settings, messages, vouchers, gift cards, member levels, cashier orders, logistics and file
 * uploads. Each method only describes a request. Retrofit builds the implementation, and a
 * returned Call sends nothing until execute or enqueue is called. Relative paths resolve against
 * the base URL of the Retrofit instance that creates the proxy. Methods that return ResponseBody
 * hand back the raw body for the caller to parse and close, while typed returns depend on that
 * instance's converter.
 */
package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.BarrageConfig;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ExpressDetail;
import com.ixdelin.mobile.module.common.models.FirstCategory;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.HPVisualConfig;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.Integral;
import com.ixdelin.mobile.module.common.models.Invoice;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.MessageInfo;
import com.ixdelin.mobile.module.common.models.MsgCount;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.common.models.ReserveCategory;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.models.ShoppingCardUseRecord;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.models.ThridPayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CommonApi {

    @GET("tool/updateTime")
    Call<ResponseBody> getAddressUpdateTime();

    /**
     * The int id is written into the path in decimal, for example 42 gives tool/district/42, and
     * it is always present.
     */
    @GET("tool/district/{id}")
    Call<ResponseBody> getAddressJson(@Path("id") int id);

    @GET
    Call<ResponseBody> downLoadImage(@Url String url);

    /**
     * platform fills the path segment, so a value of android requests apps/android/getLastVersion.
     */
    @GET("apps/{platform}/getLastVersion")
    Call<AppUpdateBean> getAppLastVersion(@Path("platform") String platform);

    /**
     * The page argument is sent as skip exactly as given, so the caller decides whether it is an
     * offset or an index. Because where is marked encoded, Retrofit does not percent-encode it,
     * and the caller must pass a filter that is already encoded.
     */
    @GET("category/simplifyClient")
    Call<MaxResponse<FirstCategory>> getB2CCategoryList(@Query("skip") int page, @Query("limit") int pageSize, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    @GET("category/{id}")
    Call<Category> getCategoryById(@Path("id") int id);

    @GET("category/client/simple/{id}")
    Call<SecondCategory> getSimpleCategoryInfo(@Path("id") String id);

    @GET("cms/client/{cmsId}")
    Call<Cms> getCms(@Path("cmsId") String id);

    /**
     * Same path as the other getCms; this overload adds visitCountAdd, which is an int and is
     * therefore always sent.
     */
    @GET("cms/client/{cmsId}")
    Call<Cms> getCms(@Path("cmsId") String id, @Query("visitCountAdd") int visitCountAdd);

    @GET("settings/module/client/b2c_product_category")
    Call<BCAndBBCSetting> getBCSettings();

    @GET("settings/module/client/bbc_product_category")
    Call<BCAndBBCSetting> getBBCSettings();

    @GET("settings/module/client/bbc_platform_category")
    Call<BBCSetting> getBBCPlatformSettings();

    @GET("settings/getIntegralBalance")
    Call<Integral> getIntegral();

    @GET("settings/mems/config")
    Call<List<AccountCustomAttr>> getAccountCustomAttr();

    @GET("settings/domain")
    Call<Domain> getDomain();

    @GET("config/advanced/copyright")
    Call<Copyright> getCopyright();

    @GET("offline/message/queryNoReadCount")
    Call<MsgCount> getOfflineMessageCount();

    /**
     * Follows the same paging and encoded where rules as the category list, but limit comes first.
     * Arguments bind by position, so callers must keep this order.
     */
    @GET("offline/message")
    Call<MaxResponse<MessageInfo>> getOfflineMessage(@Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @GET("product/marketing/presell/getLaw")
    Call<ResponseBody> getPresellLaw();

    @GET("mallCategory/simplify/{id}")
    Call<Category> getB2B2CCategoryById(@Path("id") int id);

    @GET("maxpay/channel/thirdparty")
    @Headers({"Content-type:application/json; charset=UTF-8"})
    Call<ThridPayList> getThridPay();

    @GET("apps/custom/openingAdvertise")
    Call<AdvConfig> getAdvConfig();

    /**
     * The int array becomes the request body through the instance's converter, not as raw bytes.
     */
    @PUT("offline/message/batchRead")
    Call<ResponseBody> batchRead(@Body int[] request);

    @GET("integralProduct")
    Call<MaxResponse<BuyBalance>> getBuyBalanceItems(@Query("chargeType") int type);

    @GET("apps/custom/law/{appId}")
    Call<ResponseBody> getStatement(@Path("appId") String appId);

    /**
     * A RequestBody is sent unchanged, so the caller sets both its content and its media type.
     */
    @POST("voucher/getVoucher")
    Call<ResponseBody> receiveVoucher(@Body RequestBody request);

    @POST("exchangeCode/exchange")
    Call<ResponseBody> voucherExchange(@Body RequestBody request);

    @POST("sweepstakes/getOpportunity/client")
    Call<Prize> checkPrize(@Body RequestBody request);

    @GET("mall/product/marketing/presell/getLaw/{mallId}")
    Call<ResponseBody> getMallPresellLaw(@Path("mallId") String mallId);

    @GET("settings/mems/individuation/config")
    Call<ResponseBody> getMemberLevelConfig();

    @GET("levels/getExclusiveGoodsByLevelId/{levelId}")
    Call<MaxResponse<Product>> getExclusiveGoodsByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> params);

    @GET("levels/getBargainGoodsByLevelId/{levelId}")
    Call<MaxResponse<Product>> getBargainGoodsByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> params);

    @GET("levels/getExclusiveVoucherByLevelId/{levelId}")
    Call<List<MemberVoucher>> getExclusiveVoucherByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> params);

    @POST("mems/{memberId}/checkSign")
    Call<ResponseBody> getCheckSign(@Path("memberId") String memberId);

    @POST("mems/{memberId}/sign")
    Call<ResponseBody> sign(@Path("memberId") String memberId);

    @PUT("giftCard/building/client")
    Call<ShoppingCard> bindNewShoppingCard(@Body RequestBody request);

    /**
     * Query values bind in this fixed order. A null mallId or giftCardIds is left out of the URL,
     * while the int and boolean values are always sent.
     */
    @GET("giftCard/client")
    Call<MaxResponse<ShoppingCard>> getSelectShoppingCardList(@Query("skip") int page, @Query("limit") int limit, @Query("order") String order, @Query("available") boolean available,
                                                              @Query("orderType") int orderType, @Query("mallId") String mallId,@Query("giftCardIds") String giftCardIds);

    /**
     * The long cardId becomes a path segment, so 1024 gives giftCard/usingRecord/1024/client.
     */
    @GET("giftCard/usingRecord/{cardId}/client")
    Call<MaxResponse<ShoppingCardUseRecord>> getShoppingCardUseRecordList(@Path("cardId") long cardId, @Query("skip") int page, @Query("limit") int limit, @Query("order") String order);

    @GET("giftCard/list/client")
    Call<MaxResponse<ShoppingCard>> getShoppingCardList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order,@Query("requestType") int requestType,  @Query(value = "where", encoded = true) String where);

    @GET("giftCard/explain")
    Call<ResponseBody> getShoppingCardExplain();

    /**
     * A null path value throws IllegalArgumentException when the request is built.
     */
    @POST("new/mall/orders/community/chargedOff/{billNum}")
    Call<ResponseBody> checkOffCommunityOrder(@Path("billNum") String billNum);

    /**
     * Retrofit percent-encodes the pick-up code, slashes included, so the code always fills one
     * path segment.
     */
    @POST("new/mall/orders/community/chargedOffOrderByPickUpCode/{pickUpCode}")
    Call<ResponseBody> offOrderByPickUpcode(@Path("pickUpCode") String pickUpCode);

    /**
     * orderType picks the path, while skip, limit, order and the unencoded where filter page the
     * list.
     */
    @GET("allOrders/{orderType}/chargeOffList")
    Call<MaxResponse<ProductCheckDetail>> getProductCheckList(@Path("orderType") int orderType, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String where);


    /* bbc功能 */
    @GET("malls/multi/category/{objectId}/client")
    Call<CommonCategoryMongo> getSimpleMongoCategoryInfo(@Path("objectId") String objectId);

    @GET("mallProducts/simplify/client")
    Call<MaxResponse<Product>> getSimpleProducts(@Query(value = "where", encoded = true) String where);

    /**
     * The template name id is what has to match the annotation; the Java parameter name objectId
     * plays no part. The same holds for the platform variant below.
     */
    @GET("mall/reserves/category/client/{id}")
    Call<ReserveCategory> getShopReserveCategoryById(@Path("id") String objectId);

    @GET("mall/platform/reserves/category/client/{id}")
    Call<ReserveCategory> getReserveCategory(@Path("id") String objectId);

    @GET("mallPlatformCategory/simplify")
    Call<MaxResponse<FirstCategory>> getBBCCategoryList(@Query("skip") int page, @Query("limit") int pageSize, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    /**
     * zone is sent as zoneCodeId and left out when it is null.
     */
    @GET("mallPlatformCategory/client/simple/{id}")
    Call<SecondCategory> getBBCSimpleCategoryInfo(@Path("id") String id,@Query("zoneCodeId") String zone);

    @GET("mall/platform/reserves/category/client/simple/{id}")
    Call<ReserveCategory> getReserveCategorySimple(@Path("id") String objectId);

    /**
     * Takes an int id, unlike the String id of getBBCSimpleCategoryInfo. zone follows the same
     * null rule.
     */
    @GET("mallPlatformCategory/client/{id}")
    Call<Category> getBBCPlatCategoryById(@Path("id") int id,@Query("zoneCodeId") String zone);


    @POST("mems/autoGet")
    Call<AutoGet> autoGet();

    @GET("visualManagement")
    Call<HPVisualConfig> getHPVisualConfig();

    @GET("platformVisualManagement")
    Call<HPVisualConfigBBC> getHPVisualConfigBBC();

    @GET("zoneVisualManagement/{zoneCodeId}")
    Call<HPVisualConfigBBC> getZoneHPVisualConfigBBC(@Path("zoneCodeId") String zoneCodeId);

    @GET("settings/productBulletScreenConfig")
    Call<BarrageConfig> getBarrageConfig();

    /**
     * where goes out unencoded and order is encoded as usual. A null in either is left out.
     */
    @GET("live/gift")
    Call<MaxResponse<Gift>> getGiftInfo(@Query(value = "where", encoded = true) String where, @Query("order") String order);

    /**
     * commentCount and replyCount are ints, so both are always added to the query.
     */
    @GET("feed/post/{objectId}")
    Call<ResponseBody> getFeedPostDetail(@Path("objectId") String objectId, @Query("commentCount") int commentCount, @Query("replyCount") int replyCount);

    /**
     * The three cashier endpoints share the request and response types. The CashierCreateRequest
     * object is turned into the body by the converter, unlike the raw RequestBody calls.
     */
    @POST("payComponent/client")
    Call<CashierCreateInfo> postPayOrder(@Body CashierCreateRequest request);

    @POST("mall/cashier/order")
    Call<CashierCreateInfo> postMallCashierOrder(@Body CashierCreateRequest request);

    @POST("cashier")
    Call<CashierCreateInfo> postCashierOrder(@Body CashierCreateRequest request);

    @GET("cashier/desk")
    Call<CashierDeskResponse> getCashierDeskInfo();

    @GET("apps/config/client")
    Call<ResponseBody> getConfigSwitch();

    /**
     * The caller builds the complete RequestBody, payload and media type, for the member update.
     */
    @PUT("mems/{memberId}")
    Call<ResponseBody> updateUser(@Path("memberId") String memberId, @Body RequestBody request);

    @POST("mems/{memberId}/addresses")
    Call<ResponseBody> postAddress(@Path("memberId") String memberId, @Body RequestBody request);

    @GET("mems/{id}/addresses/{addrId}")
    Call<Address> getAddress(@Path("id") String memberId, @Path("addrId") String addrId);

    /**
     * This overload adds mallId to the same path, and it is left out when null.
     */
    @GET("mems/{id}/addresses/{addrId}")
    Call<Address> getAddress(@Path("id") String memberId, @Path("addrId") String addrId, @Query("mallId") String mallId);

    @GET("mems/{memberId}/addresses")
    Call<AddressList> getAddressList(@Path("memberId") String memberId, @Query("skip") int page, @Query("limit") int pageSize, @Query("order") String order);

    /**
     * The three getAddressList overloads share one path and are told apart by their parameter
     * count. Passing null for mallId, storageId or keys leaves that query out.
     */
    @GET("mems/{memberId}/addresses")
    Call<AddressList> getAddressList(@Path("memberId") String memberId, @Query("mallId") String mallId, @Query("skip") int page, @Query("limit") int pageSize, @Query("order") String order, @Query("keys") String keys);

    @GET("mems/{memberId}/addresses")
    Call<AddressList> getAddressList(@Path("memberId") String memberId, @Query("mallId") String mallId, @Query("skip") int page, @Query("limit") int pageSize, @Query("order") String order, @Query("storageId") String storageId, @Query("keys") String keys);

    @GET("mems/{memberId}")
    Call<ResponseBody> getUser(@Path("memberId") String memberId);

    /**
     * The fixed header content type replaces the body's own media type in the request. filename is
     * encoded into a single path segment.
     */
    @Headers("Content-type: application/octet-stream")
    @PUT("qiniu/files/{filename}")
    Call<ResponseBody> uploadFile(@Path("filename") String filename, @Body RequestBody request);

    /**
     * The file name is fixed in the path, so every call writes to the same name, with the header
     * setting the content type.
     */
    @Headers("Content-type: video/mp4")
    @PUT("qiniu/files/video.mp4")
    Call<ResponseBody> uploadVideo(@Body RequestBody request);

    @Headers("Content-type: image/png")
    @PUT("qiniu/files/icon.png")
    Call<ResponseBody> uploadIcon(@Body RequestBody request);

    @Headers("Content-type: image/png")
    @PUT("qiniu/files/background.png")
    Call<ResponseBody> uploadBackground(@Body RequestBody request);

    @PUT("mems/{memberId}/addresses/{addressId}")
    Call<ResponseBody> updateAddress(@Path("memberId") String memberId, @Path("addressId") String addressId, @Body RequestBody address);

    /**
     * A DELETE with two path ids and no body. A null id makes Retrofit throw when it builds the
     * request.
     */
    @DELETE("mems/{memberId}/addresses/{addressId}")
    Call<ResponseBody> deleteAddress(@Path("memberId") String memberId, @Path("addressId") String addressId);

    @POST("mems/checkMatchLocation")
    Call<Address> getAddressByLocation(@Body RequestBody request);

    @POST("mems/resolveAddress")
    Call<Address> getAddressByString(@Body RequestBody request);

    @GET("logistics/{memId}/{orderId}")
    Call<ExpressDetail> getExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId);

    /**
     * The overload adds logisticsId as a third segment under the same member and order.
     */
    @GET("logistics/{memId}/{orderId}/{logisticsId}")
    Call<ExpressDetail> getExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId, @Path("logisticsId") String logisticsId);

    @GET("logistics/{memId}/mall/{orderId}")
    Call<ExpressDetail> getBBCExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId);

    /**
     * Same shape as getExpressDetail, with a literal mall segment between the member and order
     * ids.
     */
    @GET("logistics/{memId}/mall/{orderId}/{logisticsId}")
    Call<ExpressDetail> getBBCExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId, @Path("logisticsId") String logisticsId);

    @GET("product/tagGroup/allGroup")
    Call<MaxResponse<TagGroup>> getTagGroupList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @POST("mems/oneKeyLoginOrRegister")
    Call<ResponseBody> loginWithAliToken(@Body RequestBody body);

    @GET("sms/5")
    Call<ResponseBody> getSMSSetting();

    /**
     * The declared type is ArrayList, so the converter has to produce that concrete list. A null
     * language is left out.
     */
    @GET("tool/getSMS")
    Call<ArrayList<CountryArea>> getSMSArea(@Query("language") String language);

    @GET("post/board/{boardId}")
    Call<ResponseBody> getBoardById(@Path("boardId") String boardId);

    @PUT("post/board/attention/{boardId}")
    Call<ResponseBody> attention(@Path("boardId") String boardId);

    @GET("voucher/popup/config/client")
    Call<HomeVoucherResponse> getPopupVouchers();

    @GET("platform/marketing/popup/getNext")
    Call<HomeNewPolicyVoucher> getPopupNextVoucher(@Query("objectId") String objectId);

    @PUT("visitor/browse/log/endVisitorBrowse/{visitorBrowseLogId}")
    Call<ResponseBody> endVisitorBrowse(@Path("visitorBrowseLogId") long visitorBrowseLogId);

    @POST("visitor/browse/log/startVisitorBrowse")
    Call<ResponseBody> startVisitorBrowse(@Body RequestBody startVisitorJson);

    /**
     * type fills the first segment.
     */
    @GET("mems/{type}/{memberId}/getLastInvoice")
    Call<Invoice> getMemberInvoiceInfo( @Path("type") String type, @Path("memberId") String memberId);

    /**
     * userId fills the path, where is unencoded, and skip and limit page the results.
     */
    @GET("mems/{userId}/queryForOther")
    Call<ResponseBody> queryMember(@Path("userId") String userId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit);

    @POST("mallVoucher/getVoucher")
    Call<ResponseBody> receiveVoucherBBC(@Body RequestBody request);

    @POST("mallVoucher/batchGetVoucher")
    Call<ResponseBody> postBatchVoucher(@Body RequestBody request);

    /**
     * Unlike voucherExchange, the code goes in the path of a PUT with no body, not in a request
     * body.
     */
    @PUT("mall/exchange/code/exchange/{code}")
    Call<ResponseBody> voucherExchangeBBC(@Path("code") String code);

    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelList(@Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @POST("mems/purchaseLevel")
    Call<MemberLevelBuy> createMemberLevelBuyOrder(@Body RequestBody request);

    @GET("levels/client/{id}")
    Call<MemberLevel> getMemberLevelById(@Path("id") int id);

    /**
     * Has the same path, queries and argument order as getMemberLevelList, so equal arguments
     * produce identical requests.
     */
    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelListAll(@Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @GET("mems/{id}/integralAndProportion")
    Call<ResponseBody> getIntegralAndSetting(@Path("id") String memberId);

    /**
     * Declares the same path and parameter as LgcCommonApi.getLgcIntegralPension.
     */
    @GET("app/member/{memberId}/integral")
    Call<ResponseBody> getLgcIntegralPension(@Path("memberId") String memberId);

    @POST("wechat/applet/getAppletCode")
    Call<ResponseBody> getMiniAppQR(@Body RequestBody body);
}
