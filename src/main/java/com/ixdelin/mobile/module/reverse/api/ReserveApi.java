/*
 * Declares the Retrofit endpoints of the reservation feature: categories, reservable items, time
 * slots, orders and their fees, comments, waiters, vouchers, favourites and deposit refunds. Most
 * operations come in pairs, a plain path and a mall-scoped path, usually prefixed "mall/" and
 * named with a ForBBC suffix, and callers choose the variant for their context. Every method
 * returns an unexecuted Call that the caller runs with execute or enqueue. List endpoints page
 * with skip and limit and often take an order and a where filter; where is declared encoded =
 * true, so Retrofit inserts it as given and the caller must percent-encode it.
 */
package com.ixdelin.mobile.module.reverse.api;

import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.VipDiscount;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.reverse.model.DepositReturn;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomUpdate;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.SimpleShop;
import com.ixdelin.mobile.module.reverse.model.UpdateReserveBean;
import com.ixdelin.mobile.module.reverse.model.Waiter;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation from these annotations; each relative path resolves
 * against the base URL of the Retrofit instance that creates it.
 */
public interface ReserveApi {

    @GET("reserves/category/client")
    Call<MaxResponse<ReserveCategory>> getReservesCategory(@Query("order") String order);

    /**
     * Same response type as the plain category call, scoped by a mallId path segment.
     */
    @GET("mall/reserves/category/client/mallId/{mallId}")
    Call<MaxResponse<ReserveCategory>> getReservesCategoryForBBC(@Path("mallId") String mallId,
                                                                 @Query("order") String order);

    /**
     * skip and limit are Strings here but ints elsewhere; both become the same query text. la and
     * lo are primitive doubles, so they are always sent, e.g. la=0.0 when the caller has no
     * location.
     */
    @GET("reserves/category/client/reserves/{categoryId}")
    Call<MaxResponse<ReserveItem>> getReservesCategoryList(@Path("categoryId") String categoryId,
                                                           @Query("skip") String skip,
                                                           @Query("limit") String limit,
                                                           @Query("order") String order,
                                                           @Query("la") double la,
                                                           @Query("lo") double lo,
                                                           @Query(value = "where", encoded = true) String where);

    /**
     * The first parameter fills {mallId} despite its name; a null zoneCodeId drops that parameter
     * from the URL.
     */
    @GET("mall/reserves/category/client/reserves/{mallId}/{categoryId}")
    Call<MaxResponse<ReserveItem>> getReservesCategoryListForBBC(@Path("mallId") String mallIE,
                                                                 @Path("categoryId") String categoryId,
                                                                 @Query("zoneCodeId") String zoneCodeId,
                                                                 @Query("skip") String skip,
                                                                 @Query("limit") String limit,
                                                                 @Query("order") String order,
                                                                 @Query("la") double la,
                                                                 @Query("lo") double lo,
                                                                 @Query(value = "where", encoded = true) String where);


    /**
     * Same URL as the overload above, but all query parameters come from params; with encoded =
     * true both keys and values go in as given, so callers must encode them first.
     */
    @GET("mall/reserves/category/client/reserves/{mallId}/{categoryId}")
    Call<MaxResponse<ReserveItem>> getReservesCategoryListForBBC(@Path("mallId") String mallIE,
                                                                 @Path("categoryId") String categoryId,
                                                                 @QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Lists a mall's reserves across all categories, with the same paging, location and filter
     * arguments as the category list.
     */
    @GET("mall/reserves/client/{mallId}")
    Call<MaxResponse<ReserveItem>> getReservesForBBC(@Path("mallId") String mallId,
                                                     @Query("zoneCodeId") String zoneCodeId,
                                                     @Query("skip") String skip,
                                                     @Query("limit") String limit,
                                                     @Query("order") String order,
                                                     @Query("la") double la,
                                                     @Query("lo") double lo,
                                                     @Query(value = "where", encoded = true) String where);

    /**
     * listType is part of the path, not the query; skip and limit are ints here.
     */
    @GET("reserves/comment/client/{reserveId}/listType/{listType}")
    Call<MaxResponse<Comment>> getCommentList(@Path("reserveId") String reserveId,
                                              @Path("listType") int listType,
                                              @Query(value = "where", encoded = true) String where,
                                              @Query("skip") int skip,
                                              @Query("limit") int limit,
                                              @Query("order") String order);

    /**
     * The mall-scoped reserve id fills {mallReserveId}.
     */
    @GET("mall/reserves/comment/client/{mallReserveId}/listType/{listType}")
    Call<MaxResponse<Comment>> getCommentListForBBC(@Path("mallReserveId") String reserveId,
                                                    @Path("listType") int listType,
                                                    @Query(value = "where", encoded = true) String where,
                                                    @Query("skip") int skip,
                                                    @Query("limit") int limit,
                                                    @Query("order") String order);

    /**
     * Unscoped reserve list; location is again always sent because la and lo are primitives.
     */
    @GET("reserves/client")
    Call<MaxResponse<ReserveItem>> getReserves(@Query("skip") String skip,
                                               @Query("limit") String limit,
                                               @Query("order") String order,
                                               @Query("la") double la,
                                               @Query("lo") double lo,
                                               @Query(value = "where", encoded = true) String where);


    /**
     * Returns ReserveOrderList directly instead of a MaxResponse wrapper, so callers read paging
     * data from that type.
     */
    @GET("reserves/order/client")
    Call<ReserveOrderList> getReserveOrder(@Query("skip") int skip,
                                           @Query("limit") int limit,
                                           @Query(value = "where", encoded = true) String where,
                                           @Query("order") String order);

    @GET("mall/reserves/order/client")
    Call<ReserveOrderList> getReserveOrderForBBC(@Query("skip") int skip,
                                                 @Query("limit") int limit,
                                                 @Query(value = "where", encoded = true) String where,
                                                 @Query("order") String order);

    /**
     * Sends the whole ReserveOrder as the request body through the configured converter and
     * returns the order the server created.
     */
    @POST("reserves/order/client")
    Call<ReserveOrder> createOrder(@Body ReserveOrder reserveOrder);

    /**
     * The mall creation path has no "client" segment, unlike most mall order paths.
     */
    @POST("mall/reserves/order")
    Call<ReserveOrder> createOrderForBBC(@Body ReserveOrder reserveOrder);

    @GET("reserves/client/{id}")
    Call<ReserveItem> getReserve(@Path("id") String id);

    /**
     * The mall item path adds a "resource" segment before the id.
     */
    @GET("mall/reserves/client/resource/{id}")
    Call<ReserveItem> getReserveForBBC(@Path("id") String id);

    /**
     * date goes into the path with default encoding, so a value containing "/" is percent-escaped
     * and stays one segment; its format is set by the caller.
     */
    @GET("reserves/duration/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDataByDate(@Path("reserveid") String reserveid, @Path("date") String date);

    @GET("mall/reserves/duration/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDataByDateForBBC(@Path("reserveid") String reserveid,
                                                                     @Path("date") String date);
    /**
     * Same arguments as the duration call, on the durationOfDateTime path.
     */
    @GET("reserves/durationOfDateTime/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDateDurationTimeByDate(@Path("reserveid") String reserveid, @Path("date") String date);
    @GET("mall/reserves/durationOfDateTime/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDateDurationTimeByDateForBBC(@Path("reserveid") String reserveid, @Path("date") String date);
    /**
     * Takes a raw RequestBody, so the caller builds the content and media type itself and the
     * converter is bypassed.
     */
    @POST("mallVoucher/findMemberVoucherForPayOfReserve/client")
    Call<MaxResponse<MemberVoucher>> getMallReserveUseableVoucher(@Body RequestBody body);

    /**
     * Unlike the non-mall voucher list, this one takes a mallId query and no where filter.
     */
    @GET("mallVoucher/findVoucherOfReserveAndMemberId/client")
    Call<MaxResponse<Voucher>> getMallReserveVoucherList(@Query("reserveId") String reserveId,
                                                         @Query("skip") int skip,
                                                         @Query("limit") int limit,
                                                         @Query("mallId") String mallId,
                                                         @Query("order") String order);

    /**
     * Waiters for a mall reserve, paged and filtered like the other lists.
     */
    @GET("mall/reserves/order/servers/{reserveId}")
    Call<MaxResponse<Waiter>> getMallWaiterList(@Path("reserveId") String reserveId,
                                                @Query("skip") int skip,
                                                @Query("limit") int limit,
                                                @Query(value = "where", encoded = true) String where,
                                                @Query("order") String order);

    @GET("mall/platform/reserves/category/client/{id}")
    Call<ReserveCategory> getFirstCategoryDetail(@Path("id") String id);

    /**
     * Looks up a shop by id under the mall client path.
     */
    @GET("mall/client/{shopId}")
    Call<SimpleShop> getSimpleShop(@Path("shopId") String shopId);

    /**
     * The reserveId argument fills the {id} segment; the changes travel in the UpdateReserveBean
     * body.
     */
    @PUT("reserves/order/client/{id}")
    Call<ReserveOrder> changeReserveOrder(@Path("id") String reserveId, @Body UpdateReserveBean request);

    /**
     * A PUT with no body; the raw ResponseBody must be read or closed by the caller to release the
     * connection.
     */
    @PUT("reserves/order/client/cancel/{id}")
    Call<ResponseBody> cancelReserveOrder(@Path("id") String id);

    @PUT("mall/reserves/order/client/{id}")
    Call<ReserveOrder> changeReserveOrderForBBC(@Path("id") String id, @Body UpdateReserveBean request);

    @PUT("mall/reserves/order/client/cancel/{id}")
    Call<ResponseBody> cancelReserveOrderForBBC(@Path("id") String id);

    /**
     * Custom attributes are sent as one ReserveCustomUpdate; the mall variant below omits the
     * "client" segment.
     */
    @PUT("reserves/order/client/refresh/selfDefined")
    Call<ResponseBody> updateCustomAttr(@Body ReserveCustomUpdate body);

    @PUT("mall/reserves/order/refresh/selfDefined")
    Call<ResponseBody> updateMallCustomAttr(@Body ReserveCustomUpdate body);

    /**
     * The fee request body is built by the caller as a RequestBody, and the computed fee returns
     * as ReserveOrderCalFee.
     */
    @POST("reserves/order/client/calc_fee/new")
    Call<ReserveOrderCalFee> calcReserveOrderFee(@Body RequestBody body);

    @POST("mall/reserves/calc_fee/new")
    Call<ReserveOrderCalFee> calcMallReserveOrderFee(@Body RequestBody body);


    @GET("reserves/order/client/servers/{reserveId}")
    Call<MaxResponse<Waiter>> getWaiterList(@Path("reserveId") String reserveId,
                                            @Query("skip") int skip,
                                            @Query("limit") int limit,
                                            @Query(value = "where", encoded = true) String where,
                                            @Query("order") String order);

    /**
     * Deletes an order by id; only the status and raw body come back.
     */
    @DELETE("reserves/order/client/{id}")
    Call<ResponseBody> deleteReserveOrder(@Path("id") String id);

    @DELETE("mall/reserves/order/client/{id}")
    Call<ResponseBody> deleteReserveOrderForBBC(@Path("id") String id);

    /**
     * The whole list is serialized as a single body by the configured converter, so several
     * comments go in one request.
     */
    @POST("reserves/comment/client")
    Call<ResponseBody> postComment(@Body List<Comment> comments);

    @POST("mall/reserves/comment/client")
    Call<ResponseBody> postCommentForBBC(@Body List<Comment> comments);

    /**
     * Posts the waiter rating and the reserve comment together in one body.
     */
    @POST("reserves/comment/client/orderComment")
    Call<ResponseBody> postWaiterAndComment(@Body WaiterAndReserveComment waiterAndReserveComment);

    @POST("mall/reserves/comment/client/orderComment")
    Call<ResponseBody> postWaiterAndCommentForBBC(@Body WaiterAndReserveComment waiterAndReserveComment);

    /**
     * Loads a single order by id, as it stands named "fitch".
     */
    @GET("reserves/order/client/{id}")
    Call<ReserveOrder> fitchReserveOrder(@Path("id") String id);

    @GET("mall/reserves/order/client/{id}")
    Call<ReserveOrder> fitchReserveOrderForBBC(@Path("id") String id);

    /**
     * Not scoped by mall; the location comes back as an unparsed body that the caller decodes.
     */
    @GET("reserveServer/{orderId}/coordination")
    Call<ResponseBody> getReserveOrderWaiterLocation(@Path("orderId") String orderId);

    @POST("voucher/findMemberVoucherForPayOfReserve")
    Call<MaxResponse<MemberVoucher>> getReserveUseableVoucher(@Body RequestBody body);

    /**
     * The non-mall voucher list takes a where filter instead of a mallId.
     */
    @GET("voucher/findVoucherOfReserveAndMemberId")
    Call<MaxResponse<Voucher>> getReserveVoucherList(@Query("reserveId") String reserveId,
                                                     @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query(value = "where", encoded = true) String where,
                                                     @Query("order") String order);

    /**
     * limit comes before skip here, unlike most lists, so positional arguments must follow this
     * order.
     */
    @GET("mallVoucher/findReserveByVoucherId/{voucherId}/client")
    Call<MaxResponse<ReserveItem>> getReservesByVoucherId(@Path("voucherId") String voucherId,
                                                          @Query("limit") int limit,
                                                          @Query("skip") int skip,
                                                          @Query(value = "where", encoded = true) String where,
                                                          @Query("order") String order);

    /**
     * Claims a voucher; the caller supplies the encoded body, and the mall and plain variants
     * differ only in path.
     */
    @POST("mallVoucher/getVoucher")
    Call<ResponseBody> receiveMallVoucher(@Body RequestBody body);

    @POST("voucher/getVoucher")
    Call<ResponseBody> receiveVoucher(@Body RequestBody body);

    /**
     * The count comes back as a raw body; type is a path segment, not a query.
     */
    @GET("reserves/comment/client/{reserveId}/{type}")
    Call<ResponseBody> getCommentNum(@Path("reserveId") String reserveId, @Path("type") int type);

    @GET("mall/reserves/comment/client/{mallReserveId}/{type}")
    Call<ResponseBody> getCommentNumForBBC(@Path("mallReserveId") String mallReserveId, @Path("type") int type);

    /**
     * skip and limit are ints here, and zoneCodeId is dropped when null.
     */
    @GET("mall/platform/reserves/category/client/reserves/{id}")
    Call<MaxResponse<ReserveItem>> getReservesForModuleBBC(@Path("id") String categoryId,
                                                           @Query("zoneCodeId") String zoneCodeId,
                                                           @Query("skip") int skip,
                                                           @Query("limit") int limit,
                                                           @Query("order") String order,
                                                           @Query("la") double la,
                                                           @Query("lo") double lo,
                                                           @Query(value = "where", encoded = true) String where);


    /**
     * Lists platform categories with paging and an encoded where filter.
     */
    @GET("mall/platform/reserves/category/client")
    Call<MaxResponse<ReserveCategory>> getReservesCategoryForModuleBBC(@Query("skip") int skip,
                                                                       @Query("limit") int limit,
                                                                       @Query("order") String order,
                                                                       @Query(value = "where", encoded = true) String where);

    /**
     * labelId is a boxed Integer, so passing null omits it, while managementId is a primitive and
     * is always sent.
     */
    @GET("store/visual/management/pageStoreVisualManagementId/{mallId}/{storeVisualManagementId}")
    Call<MaxResponse<ReserveItem>> findByRecommendArea(@Path("mallId") String mallId,
                                                       @Path("storeVisualManagementId") int managementId,
                                                       @Query("skip") int skip,
                                                       @Query("limit") int limit,
                                                       @Query("labelId") Integer labelId);

    /**
     * Returns a plain List with no paging wrapper, and names the coordinates latitude and
     * longitude rather than la and lo.
     */
    @GET("mall/homePage/client/index/{id}")
    Call<List<ReserveItem>> getHomeReserves(@Path("id") String mallId,
                                            @Query("zoneCodeId") String zoneCodeId,
                                            @Query("latitude") double la,
                                            @Query("longitude") double lo,
                                            @Query("skip") int skip,
                                            @Query("limit") int limit);

    /**
     * Stores are fetched unpaged, filtered only by where and order.
     */
    @GET("stores")
    Call<MaxResponse<ReserveStore>> getStoreList(@Query(value = "where", encoded = true) String where,
                                               @Query("order") String order);

    /**
     * Same arguments as the mall reserve list, for the labelled area of a mall's home page.
     */
    @GET("mall/homePage/client/labelsArea/reserves/{id}")
    Call<MaxResponse<ReserveItem>> getHomeLabelReserves(@Path("id") String mallId,
                                                        @Query("zoneCodeId") String zoneCodeId,
                                                        @Query("skip") int skip,
                                                        @Query("limit") int limit,
                                                        @Query("order") String order,
                                                        @Query("la") double la,
                                                        @Query("lo") double lo,
                                                        @Query(value = "where", encoded = true) String where);

    /**
     * Favourites are scoped to one member id and narrowed by the encoded where filter.
     */
    @GET("mems/{memid}/favor")
    Call<FavorList> getFavors(@Path("memid") String memid,
                              @Query(value = "where", encoded = true) String where);

    /**
     * Retrofit binds by annotation, so the body being declared before the path argument changes
     * nothing in the request.
     */
    @POST("mems/{memid}/favor")
    Call<FavorAddResponse> addFavor(@Body FavorPost favorPost, @Path("memid") String memid);

    /**
     * Removes one favourite by member id and reserve id, both as path segments.
     */
    @DELETE("mems/{memid}/favor/{reserveid}")
    Call<ResponseBody> deleteFavor(@Path("memid") String memid,
                                   @Path("reserveid") String reserveid);

    /**
     * Boutique reserves page and filter like the other mall lists.
     */
    @GET("mall/reserves/homePage/client/boutique/{boutiqueId}/reserve")
    Call<MaxResponse<ReserveItem>> getBoutiqueReserves(@Path("boutiqueId") String boutiqueId,
                                                       @Query("zoneCodeId") String zoneCodeId,
                                                       @Query("skip") int skip,
                                                       @Query("limit") int limit,
                                                       @Query("order") String order,
                                                       @Query("la") double la,
                                                       @Query("lo") double lo,
                                                       @Query(value = "where", encoded = true) String where);

    /**
     * Returns one category object, not a list, with the id as path segment.
     */
    @GET("mall/platform/reserves/category/client/simple/{id}")
    Call<ReserveCategory> getReserveCategorySimple(@Path("id") String myIntentId , @Query("order") String order);

    /**
     * First-level platform categories; subcategories of one come from the call below.
     */
    @GET("mall/platform/reserves/category/client/level1")
    Call<MaxResponse<ReserveCategory>> getReservesFirstCategoryForModuleBBC(@Query("skip") int skip,
                                                                            @Query("limit") int limit,
                                                                            @Query("order") String order,
                                                                            @Query(value = "where", encoded = true) String where);


    /**
     * The parent category id fills {id}; paging and filtering match the first-level call.
     */
    @GET("mall/platform/reserves/category/client/subCategory/{id}")
    Call<MaxResponse<ReserveCategory> > getReservesSecondCategoryForModuleBBC(@Path("id") String myIntentId ,
                                                                                  @Query("skip") int skip,
                                                                                  @Query("limit") int limit,
                                                                                  @Query("order") String order,
                                                                                  @Query(value = "where", encoded = true) String where);

    /**
     * Discounts come back as a plain List without a MaxResponse wrapper.
     */
    @GET("mallReserve/marketing/discountMallReserve/queryByReserveId/{reserveId}/client")
    Call<List<VipDiscount>> getVipDiscountList(@Path("reserveId") String reserveId);

    /**
     * A body-less PUT that starts the deposit withdrawal for the order id.
     */
    @PUT("mall/reserves/order/client/{orderId}/withdraw/deposit")
    public Call<ResponseBody> applyDepositReturn(@Path("orderId") String id);

    /**
     * Reads the withdrawal progress for the same order id as a DepositReturn.
     */
    @GET("mall/reserves/order/client/{orderId}/withdraw/process")
    public Call<DepositReturn> getDepositReturnProgress(@Path("orderId") String id);

}
