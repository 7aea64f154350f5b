/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the client calls for the mall:
 * product, category and shop listings, comments, favourites, vouchers and promotions, orders and
 * fees, delivery points, reserve areas, knowledge chapters and cabinet pickup. Retrofit.create
 * builds an implementation in which each method only assembles a request. Nothing is sent until
 * the returned Call is executed or enqueued, and each Call runs once, so a retry needs clone().
 * Path templates have no leading slash, so they resolve against the base URL's path. The
 * configured converter turns replies into the model types, mostly wrapped in MaxResponse for
 * lists, while ResponseBody returns leave reading and closing to the caller.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BalanceDetail;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.CommunityTeamOrder;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.HomeArea;
import com.ixdelin.mobile.module.business.models.KnowledgeOrder;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.MallCommentPost;
import com.ixdelin.mobile.module.business.models.MyBought;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.business.models.ProductTag;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.RegionOrder;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.models.SearchHotKey;
import com.ixdelin.mobile.module.business.models.ShelfOpenResult;
import com.ixdelin.mobile.module.business.models.ShelfStatus;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.ShopBanner;
import com.ixdelin.mobile.module.business.models.ShopCategory;
import com.ixdelin.mobile.module.business.models.ShopGetTimeBase;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.business.models.Wechat;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCustomData;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.PromotionResult;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.HashMap;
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
 * Most list methods take skip, limit, order and a where string. A where marked encoded=true is
 * inserted as already URL-encoded, so callers encode it first, and a literal percent sign is read
 * as the start of an escape. A null String query value is dropped from the URL. Primitive int,
 * long, double and boolean arguments are always sent, formatted with String.valueOf, so a latitude
 * of 0 still appears as 0.0. A null path or body argument makes Retrofit throw
 * IllegalArgumentException when the request is built.
 */
public interface ProductApi {
    //Product category
    @GET("mallCategory/{mallId}/client")
    Call<MaxResponse<ProductType>> getProductTypes(@Path("mallId") String mallId);

    //Product list
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductList(@Query(value = "where", encoded = true) String s, @Query("needLatLng") boolean needLatLng);

    /**
     * Shares mallProducts/client with several other product-list methods. Retrofit tells the
     * overloads apart only by Java signature; the server sees only which query keys are present.
     * Here latitude and longitude are Strings, so a null argument omits that key, unlike the
     * double overloads below.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductListForRefresh(@Query(value = "where", encoded = true) String s, @Query("limit") int limit, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * Same path as the overload above, but it sends needLatLng as the literal true or false
     * instead of coordinates. Keys follow parameter order, so limit 5 with needLatLng true gives
     * where, then limit=5, then needLatLng=true, and no skip key at all.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductListForRefresh(@Query(value = "where", encoded = true) String s, @Query("limit") int limit, @Query("needLatLng") boolean needLatLng);

    /**
     * Coordinates come first in the Java signature, and query keys are appended in that order:
     * latitude, longitude, where, skip, limit, order. Because the coordinates are doubles they can
     * never be left out.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductList(@Query("latitude") double lat, @Query("longitude") double lon, @Query(value = "where", encoded = true) String s, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Builds exactly the same request as the coordinate overload of getProductList: same path,
     * same keys in the same order. Only the method name differs.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> searchProductList(@Query("latitude") double lat, @Query("longitude") double lon, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Same path with no coordinates and no needLatLng key, so only where, skip, limit and order
     * reach the server.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductListForSerialNum(@Query(value = "where", encoded = true) String s, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * The liveId is percent-encoded into the path because the path parameter is not marked
     * encoded; a slash inside it would be escaped rather than start a new segment. The usual where
     * filter and paging keys follow.
     */
    @GET("live/hosts/{liveId}/products/client")
    Call<MaxResponse<Product>> getProductListByLiveId(@Path("liveId") String liveId,
                                                      @Query(value = "where", encoded = true) String where,
                                                      @Query("skip") int skip,
                                                      @Query("limit") int limit,
                                                      @Query("order") String order);

    /**
     * Takes no arguments. The request is a bare GET, and the reply is parsed into
     * MaxResponse<Product>.
     */
    @GET("mallProducts/hot/client")
    Call<MaxResponse<Product>> getHotProducts();

    /**
     * Returns a single Product, not a MaxResponse wrapper. A null productId throws while the
     * request is built, before anything is sent.
     */
    @GET("mallProducts/client/{productId}")
    Call<Product> getProduct(@Path("productId") String productId);

    /**
     * Same path as the one-argument overload, plus latitude and longitude query keys. As doubles,
     * these two keys are always present.
     */
    @GET("mallProducts/client/{productId}")
    Call<Product> getProduct(@Path("productId") String productId,
                             @Query("latitude") double latitude,
                             @Query("longitude") double longitude);

    /**
     * productId is a String here, whereas getGroupPurchase takes it as an int; both end up as text
     * in the path. limit and order are the only query keys, with no skip.
     */
    @GET("mallOrderGroups/{productId}")
    Call<MaxResponse<GroupPurchase>> getGroupInfo(@Path("productId") String productId, @Query("limit") int limit, @Query("order") String order);

    /**
     * Both ids are ints written in decimal into the two segments, so 12 and 7 give
     * mallOrderGroups/12/7.
     */
    @GET("mallOrderGroups/{productId}/{groupId}")
    Call<GroupPurchase> getGroupPurchase(@Path("productId") int productId, @Path("groupId") int groupId);

    /**
     * The reply is one ProductChapters object rather than a MaxResponse. The where filter is
     * appended after skip and limit.
     */
    @GET("mallProducts/knowledge/findChapters/{productId}/client")
    Call<ProductChapters> findChapters(@Path("productId") String productId,
                                       @Query("skip") int skip,
                                       @Query("limit") int limit,
                                       @Query(value = "where", encoded = true) String where);

    /**
     * The argument named parentId fills the {chapterId} segment. Unlike findChapters, this request
     * carries no where filter, only skip and limit.
     */
    @GET("mallProducts/knowledge/findKnots/{productId}/{chapterId}/client")
    Call<ProductChapters> findInnerChapters(@Path("productId") String productId,
                                            @Path("chapterId") String parentId,
                                            @Query("skip") int skip,
                                            @Query("limit") int limit);

    /**
     * The raw Map body is serialized by the converter, so its keys and values go out as given, and
     * a null map throws. The reply is a plain List of ProductCustomData, not a MaxResponse.
     */
    @POST("order/custom/querByProductIds/client")
    Call<List<ProductCustomData>> getProductCustomAttr(@Body Map map);

    /**
     * Sends seven query keys. timeCondition and keys are Strings, so null leaves each out of the
     * URL, while skip and limit are always sent, even when zero.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders")
    Call<MaxResponse<Order>> getCommunityOrderList(@Path("memberId") String memberId,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query("order") String order,
                                                   @Query(value = "where", encoded = true) String where,
                                                   @Query("timeCondition") String timeCondition,
                                                   @Query("keys") String keys);

    /**
     * Adds a product segment to the community order path and parses each row as CommunityTeamOrder
     * instead of Order. It has no timeCondition or keys parameters.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders/product")
    Call<MaxResponse<CommunityTeamOrder>> getCommunityTeamOrderList(@Path("memberId") String memberId,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query("order") String order,
                                                   @Query(value = "where", encoded = true) String where);

    /**
     * Fetches one community order as a bare Order. Both memberId and orderId fill path segments,
     * so either being null throws while the request is built.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders/{orderId}")
    Call<Order> getCommunityOrder(@Path("memberId") String memberId,
                                                   @Path("orderId") String orderId);

    /**
     * productId fills the {id} segment. The comments come back in a MaxResponse and can be
     * filtered and paged like the other lists.
     */
    @GET("mallProducts/{id}/comment")
    Call<MaxResponse<Comment>> getCommentList(@Path("id") String productId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Posts the whole list as one converter-serialized body. An empty list still produces a
     * request.
     */
    @POST("mallProducts/comment")
    Call<ResponseBody> postComment(@Body List<Comment> comment);

    /**
     * Overload of postComment whose MallCommentPost parameter selects the orderComment path. The
     * raw ResponseBody comes back for the caller to read and close.
     */
    @POST("mallProducts/orderComment")
    Call<ResponseBody> postComment(@Body MallCommentPost mallCommentPost);

    /**
     * type is an int placed in the path. The count comes back as a raw ResponseBody, which the
     * caller parses and closes itself.
     */
    @GET("mallProducts/{id}/comment/{type}")
    Call<ResponseBody> getCommentNum(@Path("id") String productId, @Path("type") int type);

    /**
     * The reply is parsed into a HashMap of String keys to Integer values rather than a model
     * class. mallId and type both go into the path.
     */
    @GET("mallComments/typeNum/{mallId}/{type}")
    Call<HashMap<String, Integer>> getShopCommentCount(@Path("mallId") String mallId, @Path("type") int type);

    /**
     * Has no path variable; the only selectors are the where filter and the paging keys. The where
     * filter is appended last.
     */
    @GET("mallComments")
    Call<MaxResponse<Comment>> getShopCommentList(@Query("skip") int skip,
                                                  @Query("limit") int limit,
                                                  @Query("order") String order,
                                                  @Query(value = "where", encoded = true) String where);

    // Product Favor
    @POST("mems/{memid}/favor")
    Call<FavorAddResponse> addFavor(@Body FavorPost favorPost, @Path("memid") String memId);


    /**
     * Batch form of addFavor: the list is sent as a single body to the batch path of the same
     * member. The reply is one FavorAddResponse.
     */
    @POST("mems/{memid}/favor/batch")
    Call<FavorAddResponse> addFavors(@Body List<FavorPost> favorPost, @Path("memid") String memId);

    /**
     * memId and selfId both fill path segments, so neither may be null. The raw response body is
     * returned.
     */
    @DELETE("mems/{memid}/favor/{selfId}")
    Call<ResponseBody> deleteFavor(@Path("memid") String memId, @Path("selfId") String selfId);

    /**
     * The reply is a FavorList rather than a MaxResponse. Only a where filter is sent, with no
     * paging keys.
     */
    @GET("mems/{memid}/favor")
    Call<FavorList> getFavors(@Path("memid") String memId, @Query(value = "where", encoded = true) String where);

    /**
     * Posts the caller-built RequestBody to mems unchanged. Its media type is whatever that
     * RequestBody carries.
     */
    @POST("mems")
    Call<ResponseBody> registerOrLogin(@Body RequestBody body);

    /**
     * Sends the caller's RequestBody with PUT to the member's order path. Both path values are
     * required, and the reply is left unparsed.
     */
    @PUT("mems/{memid}/mallOrders/{orderId}")
    Call<ResponseBody> updateOrder(@Path("memid") String memId, @Path("orderId") String orderId, @Body RequestBody body);

    /**
     * Forwards the RequestBody exactly as the caller built it. The raw response body is returned.
     */
    @POST("mallProducts/panic/signUp")
    Call<ResponseBody> panicSignUp(@Body RequestBody body);

    /**
     * Queries by productId under the same panic prefix that panicSignUp posts to. The answer comes
     * back unparsed as a ResponseBody.
     */
    @GET("mallProducts/panic/isSignUp/{productId}")
    Call<ResponseBody> isPanicSignUp(@Path("productId") String productId);

    /**
     * Coordinates go under the short keys la and lo, not latitude and longitude as most methods
     * here use. zoneCode is a String, so null drops it.
     */
    @GET("mall/areaManage/client")
    Call<MaxResponse<GeoArea>> getGeoAreaList(@Query("la") double lat, @Query("lo") double lon, @Query("zoneCode") String code, @Query(value = "where", encoded = true) String where);
    /**
     * Same keys as getGeoAreaList, minus the where filter. It returns one GeoArea instead of a
     * list.
     */
    @GET("mall/areaManage/client/getOne")
    Call<GeoArea> getGeoArea(@Query("la") double lat, @Query("lo") double lon, @Query("zoneCode") String code);

    // Product banner
    @GET("mall/banner/client")
    Call<List<NewBanner>> getBannerList(@Query(value = "where", encoded = true) String where);

    /**
     * catalogId is the only input and fills the path. The reply is a plain List of NewBanner.
     */
    @GET("mall/banner/catalog/client/{catalogId}")
    Call<List<NewBanner>> getCatalogBannerList(@Path("catalogId") String catalogId);

    /**
     * zoneCodeId is a String query key and is omitted when null. skip and limit are always sent as
     * ints.
     */
    @GET("mallProduct/panicPeriod/findForClient")
    Call<MaxResponse<PanicPeriod>> getPanicPeriodList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query("zoneCodeId") String zoneCodeId);

    /**
     * Mixes path and query values. id is an int and startFrom a long, both written into the path,
     * so 3 and 1600 give findProductMore/3/1600. The coordinates are Strings here, so null omits
     * them.
     */
    @GET("mallProduct/platformPanicPeriod/findProductMore/{id}/{start}")
    Call<MaxResponse<Product>> getPanicPeriodProductList(@Path("id") int id, @Path("start") long startFrom, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query("zoneCodeId") String zoneCodeId);

    /**
     * Uses the same path template as getProductArea, but sends only productLimit and order, and
     * parses the reply into Area instead of ProductArea.
     */
    @GET("mall/homePage/client/findHomeAreaAndProductByHomeArea/{areaName}")
    Call<Area> getPromotionArea(@Path("areaName") String areaName, @Query("productLimit") int limit, @Query("order") String order);

    // shop
    @GET("mallProducts")
    Call<MaxResponse<Product>> getShopProducts(@Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where);

    /**
     * sortType is an int and is always sent. The request has skip but no limit key.
     */
    @GET("mall/findForHomePage")
    Call<MaxResponse<BusinessShop>> getShopListHomePage(@Query("zoneCodeId") String boundCode,
                                                        @Query("latitude") double lat,
                                                        @Query("longitude") double lon,
                                                        @Query("skip") int skip,
                                                        @Query("sortType") int sortType);

    /**
     * Same path and parameter list as getMallsByPopular below, so the two build identical
     * requests.
     */
    @GET("mall/findForHomeByPopular")
    Call<MaxResponse<BusinessShop>> getShopListByPopular(@Query("zoneCodeId") String boundCode,
                                                               @Query("latitude") double lat,
                                                               @Query("longitude") double lon,
                                                               @Query("skip") int skip,
                                                               @Query("limit") int limit,
                                                               @Query(value = "where", encoded = true) String where,
                                                               @Query("order") String order);

    /**
     * Duplicate of getShopListByPopular in path, keys and key order.
     */
    @GET("mall/findForHomeByPopular")
    Call<MaxResponse<BusinessShop>> getMallsByPopular(@Query("zoneCodeId") String boundCode,
                                                         @Query("latitude") double lat,
                                                         @Query("longitude") double lon,
                                                         @Query("skip") int skip,
                                                         @Query("limit") int limit,
                                                         @Query(value = "where", encoded = true) String where,
                                                         @Query("order") String order);

    /**
     * Distance counterpart of getMallsByPopular, with the same seven keys in the same order.
     */
    @GET("mall/findForHomeByDistance")
    Call<MaxResponse<BusinessShop>> getMallsByDistance(@Query("zoneCodeId") String boundCode,
                                                              @Query("latitude") double lat,
                                                              @Query("longitude") double lon,
                                                              @Query("skip") int skip,
                                                              @Query("limit") int limit,
                                                              @Query(value = "where", encoded = true) String where,
                                                              @Query("order") String order);

    /**
     * Shares mall/client with searchShopList, but sends parentCategoryId in place of a where
     * filter. A null parentCategoryId is omitted, leaving only zone, coordinates, paging and
     * order.
     */
    @GET("mall/client")
    Call<MaxResponse<BusinessShop>> getTileShopList(@Query("zoneCodeId") String boundCode,
                                                    @Query("latitude") double lat,
                                                    @Query("longitude") double lon,
                                                    @Query("skip") int skip,
                                                    @Query("limit") int limit,
                                                    @Query("parentCategoryId") String parentCategoryId,
                                                    @Query("order") String order);

    /**
     * Same parameters as getTileShopList, sent to the distance path.
     */
    @GET("mall/findForHomeByDistance")
    Call<MaxResponse<BusinessShop>> getTileShopListByDistance(@Query("zoneCodeId") String boundCode,
                                                             @Query("latitude") double lat,
                                                             @Query("longitude") double lon,
                                                             @Query("skip") int skip,
                                                             @Query("limit") int limit,
                                                             @Query("parentCategoryId") String parentCategoryId,
                                                             @Query("order") String order);

    /**
     * Same parameters as getTileShopList, sent to the popular path. That path also serves
     * getMallsByPopular, which sends a where filter instead.
     */
    @GET("mall/findForHomeByPopular")
    Call<MaxResponse<BusinessShop>> getTileShopListByPopular(@Query("zoneCodeId") String boundCode,
                                                            @Query("latitude") double lat,
                                                            @Query("longitude") double lon,
                                                            @Query("skip") int skip,
                                                            @Query("limit") int limit,
                                                            @Query("parentCategoryId") String parentCategoryId,
                                                            @Query("order") String order);

    /**
     * Same seven-key shape as the other shop lists, sent to mallNearList.
     */
    @GET("mall/mallNearList")
    Call<MaxResponse<BusinessShop>> getShopNearList(@Query("zoneCodeId") String boundCode,
                                                            @Query("latitude") double lat,
                                                            @Query("longitude") double lon,
                                                            @Query("skip") int skip,
                                                            @Query("limit") int limit,
                                                            @Query(value = "where", encoded = true) String where,
                                                            @Query("order") String order);

    /**
     * Same path as getTileShopList. Here the selector is an encoded where filter rather than
     * parentCategoryId.
     */
    @GET("mall/client")
    Call<MaxResponse<BusinessShop>> searchShopList(@Query("zoneCodeId") String boundCode,
                                                   @Query("latitude") double lat,
                                                   @Query("longitude") double lon,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query(value = "where", encoded = true) String where,
                                                   @Query("order") String order);

    /**
     * productName goes under the key q and productType under categoryIds. Every String argument
     * that is null is left out of the URL; only skip and limit, as ints, and the two doubles are
     * always present.
     */
    @GET("mallProducts/search")
    Call<MaxResponse<Product>> getProductsByTagIds(@Query("zoneCodeId") String boundCode,
                                                           @Query("latitude") double lat,
                                                           @Query("longitude") double lon,
                                                           @Query("q") String productName,
                                                           @Query("categoryIds") String productType,
                                                           @Query("tagIds") String tagIds,
                                                           @Query("level") String level,
                                                           @Query("mallId") String mallId,
                                                           @Query("skip") int skip,
                                                           @Query("limit") int limit,
                                                           @Query("order") String order);

    /**
     * Carries two filters, where and wherelas, both inserted as already encoded. The reply is
     * parsed as shops, although the path sits under mallProducts.
     */
    @GET("mallProducts/client/get/tag/multi/mall")
    Call<MaxResponse<BusinessShop>> getStoresByTag(@Query("zoneCodeId") String boundCode,
                                                           @Query("latitude") double lat,
                                                           @Query("longitude") double lon,
                                                           @Query(value = "where", encoded = true) String where,
                                                           @Query(value = "wherelas", encoded = true) String wherelas,
                                                           @Query("skip") int skip,
                                                           @Query("limit") int limit,
                                                           @Query("order") String order);

    /**
     * Returns a single shop. shopId is percent-encoded into the path.
     */
    @GET("mall/client/{shopId}")
    Call<BusinessShop> getBusinessShop(@Path("shopId") String shopId);

    /**
     * Locates delivery points by coordinates. This overload and the addressId one share the path
     * and differ only in their Java parameters.
     */
    @GET("mallDeliveryPoint/client")
    Call<MaxResponse<DeliveryPoint>> getDeliveryPointList(@Query("latitude") double lat, @Query("longitude") double lon, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where",encoded = true) String where);

    /**
     * Swaps coordinates for addressId. A null addressId is dropped, leaving only paging and where.
     */
    @GET("mallDeliveryPoint/client")
    Call<MaxResponse<DeliveryPoint>> getDeliveryPointList(@Query("skip") int skip, @Query("limit") int limit, @Query("addressId") String addressId, @Query(value = "where",encoded = true) String where);

    //产品品牌
    @GET("mall/homePage/client/labelsArea/product")
    Call<LabelArea> getProductBrandArea(@Query("zoneCodeId") String boundCode, @Query("latitude") String lat, @Query("longitude") String lon);

    /**
     * Coordinates are Strings here, unlike the double-typed shop lists, so callers pass them
     * already formatted and can pass null to omit them.
     */
    @GET("mall/homePage/client/labelsArea/{objectId}")
    Call<Brand> getBrand(@Path("objectId") String objectId,
                                    @Query("latitude") String lat,
                                    @Query("longitude") String lon);

    /**
     * Adds a zone segment after the objectId and a zoneCodeId key to the request getBrand builds.
     */
    @GET("mall/homePage/client/labelsArea/{objectId}/zone")
    Call<Brand> getBrandZone(@Path("objectId") String objectId,
                                    @Query("zoneCodeId") String boundCode,
                                    @Query("latitude") String lat,
                                    @Query("longitude") String lon);

    /**
     * objectId fills the path. The remaining seven values are query keys, with latitude and
     * longitude as Strings.
     */
    @GET("mall/homePage/client/labelsArea/product/{objectId}")
    Call<MaxResponse<Product>> getBrandProductList(@Path("objectId") String objectId,
                                                   @Query("zoneCodeId") String boundCode,
                                                   @Query("latitude") String lat,
                                                   @Query("longitude") String lon,
                                                   @Query(value = "where", encoded = true) String where,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query("order") String order);

    //产品标签
    @GET("products/tags")
    Call<MaxResponse<ProductTag>> getProductTag(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * Has no parameters. The hot words come back as one SearchHotKey object.
     */
    @GET("products/hot/words")
    Call<SearchHotKey> getProductsHotTag();


    /**
     * showFixedAdv is a boolean, so it always appears as true or false. The String coordinates and
     * zone are dropped when null.
     */
    @GET("mall/homePage/client/index")
    Call<HomeArea> getProductHomeArea(@Query("zoneCodeId") String boundCode, @Query("latitude") String lat, @Query("longitude") String lon,@Query("showFixedAdv") boolean showFixedAdv);

    //产品区域
    @GET("mall/homePage/client/findHomeAreaAndProductByHomeArea/{areaName}")
    Call<ProductArea> getProductArea(@Path("areaName") String areaName, @Query("zoneCodeId") String boundCode, @Query("latitude") String lat, @Query("longitude") String lon, @Query(value = "where", encoded = true) String where, @Query("productSkip") int productSkip, @Query("productLimit") int productLimit);

    /**
     * categoryId is an int path segment. needGroupProduct is always sent as true or false;
     * getPlatProductListByCategoryId has no such key.
     */
    @GET("mallCategory/mall/{categoryId}/simpleProducts/client")
    Call<MaxResponse<Product>> getProductListByCategoryId(@Path("categoryId") int categoryId, @Query("tagNames") String tagNames,
                                                                  @Query("zoneCodeId") String boundCode,
                                                                  @Query("latitude") double lat,
                                                                  @Query("longitude") double lon,
                                                                  @Query(value = "where", encoded = true) String where,
                                                                  @Query("skip") int skip,
                                                                  @Query("limit") int limit,
                                                                  @Query("order") String order,
                                                                  @Query("needGroupProduct") boolean needGroupProduct);

    /**
     * Platform-category counterpart of getProductListByCategoryId, with the same keys except
     * needGroupProduct.
     */
    @GET("mallCategory/platform/{categoryId}/simpleProducts/client")
    Call<MaxResponse<Product>> getPlatProductListByCategoryId(@Path("categoryId") int categoryId, @Query("tagNames") String tagNames,
                                                                  @Query("zoneCodeId") String boundCode,
                                                                  @Query("latitude") double lat,
                                                                  @Query("longitude") double lon,
                                                                  @Query(value = "where", encoded = true) String where,
                                                                  @Query("skip") int skip,
                                                                  @Query("limit") int limit,
                                                                  @Query("order") String order);

    /**
     * Returns a PromotionResult instead of a MaxResponse. tagNames is a String, so null omits it.
     */
    @GET("mall/product/marketing/promotionProduct/{specialOfferObjectId}/client")
    Call<PromotionResult> getProductListForPromotion(@Path("specialOfferObjectId") String specialOfferObjectId,
                                                                   @Query("tagNames") String tagNames,
                                                                   @Query(value = "where", encoded = true) String where,
                                                                   @Query("skip") int skip,
                                                                   @Query("limit") int limit,
                                                                   @Query("order") String order);

    /**
     * Parses the freight template into MallScopeBase, the same type getMallScopeBase returns.
     */
    @GET("mall/self/freight/template/{freightId}")
    Call<MallScopeBase> getMallFreight(@Path("freightId") String freightId);
    /**
     * A plain paging and filtering request with no path variable.
     */
    @GET("mallPlatformCategory/getPlatformCategoryStyle4NewClient")
    Call<MaxResponse<ProductType>> getCategoryStyle4List(@Query("skip") int skip,
                                                                   @Query("limit") int limit,
                                                                   @Query(value = "where", encoded = true) String where,
                                                                   @Query("order") String order);

    /**
     * Returns the parent and secondary categories of one mall together in a single MaxResponse.
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client")
    Call<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList(@Path("mallId") String mallId,
                                                                    @Query("skip") int skip,
                                                                    @Query("limit") int limit,
                                                                    @Query(value = "where", encoded = true) String where,
                                                                    @Query("order") String order);

    /**
     * Same parameters as getFirstAndSecondaryCategoryList, sent to the client2 path instead of
     * client.
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client2")
    Call<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList2(@Path("mallId") String mallId,
                                                                    @Query("skip") int skip,
                                                                    @Query("limit") int limit,
                                                                    @Query(value = "where", encoded = true) String where,
                                                                    @Query("order") String order);

    /**
     * countVoucher is a boolean and is always sent, as are skip and limit.
     */
    @GET("mallCategory/platform")
    Call<MaxResponse<ProductType>> getPlatCategoryList(@Query("skip") int skip,
                                                                 @Query("limit") int limit,
                                                                 @Query("countVoucher") boolean countVoucher,
                                                                 @Query(value = "where", encoded = true) String where,
                                                                 @Query("order") String order);

    /**
     * There is no mall or id in the path, so selection depends only on the where filter and the
     * paging keys.
     */
    @GET("mallCategory/client/all")
    Call<MaxResponse<ProductType>> getAllCategoryList(@Query("skip") int skip,
                                                             @Query("limit") int limit,
                                                             @Query(value = "where", encoded = true) String where,
                                                             @Query("order") String order);

    /**
     * Posts the whole Order as the body. The answer is left unparsed in a ResponseBody.
     */
    @POST("new/mall/orders/refresh/customAttr")
    Call<ResponseBody> updateCustomAttr(@Body Order order);

    @GET("mallPlatformCategory/platform/client/simple/{catagoryId}")
    Call<SecondCategory> getSecondaryAndThird(@Path("catagoryId") String catagoryId,
                                                   @Query("zoneCodeId") String zoneCodeId);

    /**
     * id is an int path segment. productNum is an int query key and is always sent, even as 0.
     */
    @GET("mallCategory/platform/{id}/secondary")
    Call<MaxResponse<SecondCategory>> getPlatSecondCategoryList(@Path("id") int id,
                                                                @Query("zoneCodeId") String zoneCodeId,
                                                                @Query(value = "where", encoded = true) String where,
                                                                @Query("skip") int skip,
                                                                @Query("limit") int limit,
                                                                @Query("productNum") int productNum,
                                                                @Query("order") String order);

    /**
     * Has no parameters and returns one Receipt object.
     */
    @GET("settings/mall/invoice")
    Call<Receipt> getReceipt();

    /**
     * The reply is a plain List of Quick, not wrapped in MaxResponse.
     */
    @GET("mall/quick/getQuick")
    Call<List<Quick>> getQuickList();

    /**
     * Posts a list of ReqOrderFee items for a member and gets back one OrderFee. A null list
     * throws; an empty list is still sent.
     */
    @POST("mall/orders/calc_fee/{memId}")
    Call<OrderFee> calOrderFee(@Path("memId") String memId, @Body List<ReqOrderFee> itemList);

    /**
     * Keys are appended in declaration order: limit, order, skip, where. Only where is marked
     * encoded.
     */
    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelList(@Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * QueryMap entries are added as already-encoded query pairs, with values converted by
     * toString, so an entry of a mapped to 1 gives a=1. A null map, key or value throws
     * IllegalArgumentException when the request is built.
     */
    @GET("mallProducts/findMemberPriceListByProductId/{productId}")
    Call<MaxResponse<MemberLevel>> getMemberPriceListByProductId(@Path("productId") String productId,
                                                                 @QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Returns the member's budget entries in a MaxResponse. where is encoded; order is not, so
     * Retrofit escapes it.
     */
    @GET("mems/{memberId}/budget")
    Call<MaxResponse<BalanceDetail>> getBalanceDetail(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    /**
     * Returns one OrderTrace for the member's order. Both ids are required path values.
     */
    @GET("mems/{memId}/mallOrders/trace/{orderId}")
    Call<OrderTrace> getOrderTrace(@Path("memId") String memId, @Path("orderId") String orderId);

    /**
     * zoneCode is an int here, so it is always sent. Other methods carry the zone as a String
     * zoneCodeId.
     */
    @GET("region/agent/mall/order/client")
    Call<MaxResponse<RegionOrder>> getRegionAgentOrder(@Query(value = "where", encoded = true) String where,
                                                       @Query("skip") int skip,
                                                       @Query("limit") int limit,
                                                       @Query("order") String order,
                                                       @Query("zoneCode") int zoneCode);

    /**
     * FreightPost goes in as the body and a raw ResponseBody comes out; the caller parses the fee
     * itself.
     */
    @POST("mall/freight/template/calc_fee")
    Call<ResponseBody> calcFee(@Body FreightPost post);

    /**
     * Fetches one delivery point by id and parses it into a DeliveryPoint.
     */
    @GET("mallDeliveryPoint/client/{objectId}")
    Call<DeliveryPoint> getDeliveryPointDetailById(@Path("objectId") String objectId);

    /**
     * First findListForIndex overload, without zoneCodeId. The coordinates are Strings.
     */
    @GET("mallDeliveryPoint/client/findListForIndex")
    Call<MaxResponse<DeliveryPoint>> getDeliveryPoints(@Query("latitude") String latitude,
                                                               @Query("longitude") String longitude,
                                                               @Query("skip") int skip,
                                                               @Query("limit") int limit,
                                                               @Query(value = "where", encoded = true) String where);

    /**
     * Adds zoneCodeId before the coordinates; otherwise identical to the overload above.
     */
    @GET("mallDeliveryPoint/client/findListForIndex")
    Call<MaxResponse<DeliveryPoint>> getDeliveryPoints(@Query("zoneCodeId") String boundCode,
                                                               @Query("latitude") String latitude,
                                                               @Query("longitude") String longitude,
                                                               @Query("skip") int skip,
                                                               @Query("limit") int limit,
                                                               @Query(value = "where", encoded = true) String where);

    /**
     * Same path as getReserveAreaByIndex, but without paging keys, and parsed as a List of
     * ReserveArea rather than a single one.
     */
    @GET("mall/reserves/homePage/client/index/{index}")
    Call<List<ReserveArea>> getHomePageReserveAreaList(@Path("index") int index,
                                                               @Query("zoneCodeId") String zoneCodeId);

    /**
     * index fills the path as a decimal int. zoneCodeId, skip and limit are query keys.
     */
    @GET("mall/reserves/homePage/client/index/{index}")
    Call<ReserveArea> getReserveAreaByIndex(@Path("index") int index,
                                                             @Query("zoneCodeId") String zoneCodeId,
                                                             @Query("skip") int skip,
                                                             @Query("limit") int limit);

    /**
     * The index is fixed at 6 in the path, so this builds the same URL as getReserveAreaByIndex
     * with index 6, plus latitude and longitude keys.
     */
    @GET("mall/reserves/homePage/client/index/6")
    Call<ReserveArea> getReserveShopArea(@Query("zoneCodeId") String boundCode,
                                                      @Query("latitude") double lat,
                                                      @Query("longitude") double lon,
                                                      @Query("skip") int skip,
                                                      @Query("limit") int limit);

    /**
     * The coordinates use the short keys la and lo. Both are doubles and are always sent.
     */
    @GET("mall/reserves/recommend/client/index/{index}")
    Call<ReserveArea> getReserveAreaByRecommend(@Path("index") int index,
                                                                @Query("zoneCodeId") String zoneCodeId,
                                                                @Query("skip") int skip,
                                                                @Query("limit") int limit,
                                                                @Query("la") double lat,
                                                                @Query("lo") double lon);

    /**
     * Also uses la and lo. The rows are parsed as ReserveItem from the reverse model package.
     */
    @GET("mall/reserves/client")
    Call<MaxResponse<ReserveItem>> getReservesByTag(@Query("zoneCodeId") String boundCode,
                                                                @Query("skip") int skip,
                                                                @Query("limit") int limit,
                                                                @Query("la") double lat,
                                                                @Query("lo") double lon,
                                                                @Query(value = "where",encoded = true) String where,
                                                                @Query("order") String order);

    // bbc 售后服务
    @POST("mall/sale/createSaleService")
    Call<SaleServiceProgress> postSaleServiceForBBC(@Body RequestBody body);
    //waimai 售后服务
    @POST("mall/sale/createSaleService/supplyChain")
    Call<ResponseBody> postSaleServiceForSupplyChain(@Body RequestBody body);

    /**
     * Parses the reply into WaimaiProductCategory rows for the mall named in the path. There are
     * no paging keys.
     */
    @GET("mallCategory/products/client/{mallId}")
    Call<MaxResponse<WaimaiProductCategory>> getWaimaiAllProducts(@Path("mallId") String mallId);

    /**
     * The body is built by the caller. The reply is a plain List of MallActive.
     */
    @POST("mall/product/marketing/promotionItem/client/forShopCart")
    Call<List<MallActive>> getPromotionsForCart(@Body RequestBody body);

    /**
     * The argument named promotionMalId fills {specialOfferObjectId}, and mallId fills the last
     * segment.
     */
    @GET("mall/product/marketing/promotionItem/giveaway/{specialOfferObjectId}/client/{mallId}")
    Call<List<Gift>> getGiftProductsByPromotionId(@Path("specialOfferObjectId") String promotionMalId, @Path("mallId") String mallId);

    /**
     * Six-key variant of getMallsByDistance: it has no order key.
     */
    @GET("mall/findForHomeByDistance")
    Call<MaxResponse<BusinessShop>> getShopListByDistance(@Query("zoneCodeId") String boundCode,
                                                          @Query("latitude") double lat,
                                                          @Query("longitude") double lon,
                                                          @Query("skip") int skip,
                                                          @Query("limit") int limit,
                                                          @Query(value = "where", encoded = true) String where);

    /**
     * typeId fills the path; order and where are the only query keys.
     */
    @GET("mallCategory/{typeId}/secondary")
    Call<MaxResponse<ProductType>> getProductTypesByTypeId(@Path("typeId") String typeId, @Query("order") String order, @Query(value = "where", encoded = true) String where);
    /**
     * Has no zone or where filter: only coordinates, paging and order.
     */
    @GET("mall/nearby")
    Call<MaxResponse<BusinessShop>> getNearbyShop(@Query("latitude") double lat,
                                                  @Query("longitude") double lon,
                                                  @Query("skip") int skip,
                                                  @Query("limit") int limit,
                                                  @Query("order") String order);

    /**
     * Banner list with where first, then the paging and order keys.
     */
    @GET("mall/homePage/banner/client")
    Call<MaxResponse<ShopBanner>> getShopBanner(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Returns one ShopActiveContent for the mall id.
     */
    @GET("mall/marketing/client/{mallId}")
    Call<ShopActiveContent> getShopActiveContent(@Path("mallId") String mallId);

    /**
     * sortType and homePage are primitives and always sent, so homePage=false still appears in the
     * URL.
     */
    @GET("mall/homePage/client/index/home_mall")
    Call<MallArea> getShopArea(@Query("zoneCodeId") String boundCode, @Query("latitude") double lat, @Query("longitude") double lon, @Query("skip") int skip, @Query("limit") int limit, @Query("sortType") int sortType, @Query("homePage") boolean homePage);

    /**
     * periodId is a boxed Integer, so null leaves it out of the URL, while startTime is a long and
     * always sent. storeVisualManagementId is an int path segment.
     */
    @GET("store/visual/management/pageStoreVisualManagementId/{mallId}/{storeVisualManagementId}")
    Call<MaxResponse<Product>> findByRecommendArea(@Path("mallId") String mallId,
                                                   @Path("storeVisualManagementId") int storeVisualManagementId,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query("periodId") Integer periodId,
                                                   @Query("startTime") long startTime
                                                   );
    /**
     * Lists PanicPeriod entries for one mall, with no paging keys.
     */
    @GET("store/visual/management/findPeriodForClient/{mallId}")
    Call<MaxResponse<PanicPeriod>> findPeriodForClient(@Path("mallId") String mallId);

    /**
     * Unlike most where parameters here, this where is not marked encoded, so callers pass it raw
     * and Retrofit percent-encodes it.
     */
    @GET("malls/multi/category/findParent/client")
    Call<MaxResponse<ShopCategory>> getShopFirstCategory(@Query("keys") String keys, @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query("where") String where);

    /**
     * Returns one ShopCategory, not a list.
     */
    @GET("mallCategoryForMall/{categoryId}/client")
    Call<ShopCategory> getShopCategoryById(@Path("categoryId") String categoryId);

    /**
     * Same categoryId input as getShopCategoryById, but the reply is a MaxResponse of
     * ShopCategory.
     */
    @GET("mall/client/style2/{categoryId}")
    Call<MaxResponse<ShopCategory>> getCategoryDataStyle2ById(@Path("categoryId") String categoryId);

    /**
     * Coordinates are doubles and always sent, followed by paging, where and order.
     */
    @GET("mallProducts/simplify/{mallId}/client")
    Call<MaxResponse<Product>> getShopSimplifyProductsById(@Path("mallId") String mallId,
                                                     @Query("latitude") double latitude,
                                                     @Query("longitude") double longitude,
                                                     @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query(value = "where", encoded = true) String where,
                                                     @Query("order") String order);

    /**
     * Like getShopSimplifyProductsById, with an added tagNames key sent right after the path. A
     * null tagNames is dropped.
     */
    @GET("mallProducts/{mallId}/client")
    Call<MaxResponse<Product>> getShopProductsById(@Path("mallId") String mallId,
                                                   @Query("tagNames") String tagNames,
                                                   @Query("latitude") double latitude,
                                                   @Query("longitude") double longitude,
                                                   @Query("skip") int skip,
                                                   @Query("limit") int limit,
                                                   @Query(value = "where", encoded = true) String where,
                                                   @Query("order") String order);

    /**
     * The reply is a plain List of Promotion for one product.
     */
    @GET("mall/product/marketing/promotionItem/{productId}/client")
    Call<List<Promotion>> getPromotionByProductId(@Path("productId") String productId);

    /**
     * Vouchers of one mall, paged and filtered.
     */
    @GET("mallVoucher/client/{mallId}")
    Call<MaxResponse<Voucher>> getShopVoucherList(@Path("mallId") String mallId,
                                                  @Query("skip") int skip,
                                                  @Query("limit") int limit,
                                                  @Query(value = "where", encoded = true) String where,
                                                  @Query("order") String order);

    /**
     * Keys are sent in declaration order: where, order, keys, limit, skip.
     */
    @GET("mallVoucher/findProductByVoucherId/{voucherId}/client")
    Call<MaxResponse<Product>> getProductsByVoucherId(@Path("voucherId") String voucherId,
                                                      @Query(value = "where", encoded = true) String where,
                                                      @Query("order") String order,
                                                      @Query("keys") String keys,
                                                      @Query("limit") int limit,
                                                      @Query("skip") int skip);

    /**
     * The argument platformCategoryId is sent under the query key categoryId.
     */
    @GET("mallVoucher/findVoucherOfPlatformCategoryAndMemberId")
    Call<MaxResponse<Voucher>> getMallVoucherListByCategory(@Query("categoryId") String platformCategoryId,
                                                            @Query("skip") int skip,
                                                            @Query("limit") int limit,
                                                            @Query(value = "where", encoded = true) String where,
                                                            @Query("order") String order);

    /**
     * The argument named mallId is what fills {voucherId}. The rows are parsed as shops.
     */
    @GET("mallVoucher/findMallByVoucherId/{voucherId}/client")
    Call<MaxResponse<BusinessShop>> getMallByVoucherId(@Path("voucherId") String mallId,
                                                       @Query(value = "where", encoded = true) String where,
                                                       @Query("order") String order,
                                                       @Query("skip") int skip,
                                                       @Query("limit") int limit);

    /**
     * Parses the template into Freight.
     */
    @GET("mall/freight/template/{objectId}")
    Call<Freight> getFreightTemplate(@Path("objectId") String objectId);

    /**
     * The body is built by the caller, and the reply is returned raw.
     */
    @POST("mallVoucher/getVoucher")
    Call<ResponseBody> receiveVoucher(@Body RequestBody body);

    /**
     * A POST that carries its selection in the body. The rows come back as MemberVoucher.
     */
    @POST("mallVoucher/findMemberVoucherForPay")
    Call<MaxResponse<MemberVoucher>> getVoucherListForPay(@Body RequestBody body);

    /**
     * The coordinates are Strings, so null omits them. There is no where filter.
     */
    @GET("mems/{memberId}/queryFavorShop")
    Call<MaxResponse<BusinessShop>> getFavorShopList(@Path("memberId") String memberId,
                                                     @Query("latitude") String latitude,
                                                     @Query("longitude") String longitude,
                                                     @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query("order") String order);
    /**
     * keys is an unencoded String and is omitted when null. where is encoded.
     */
    @GET("mems/{memberId}/mallOrders")
    Call<MaxResponse<Order>> getOrderList(@Path("memberId") String memberId,
                                          @Query("skip") int skip,
                                          @Query("limit") int limit,
                                          @Query("order") String order,
                                          @Query(value = "where", encoded = true) String where,
                                          @Query("keys") String keys);
    /**
     * Returns one Order under the member path. Both ids are required.
     */
    @GET("mems/{memberId}/mallOrders/{orderId}")
    Call<Order> getOrder(@Path("memberId") String memberId,
                         @Path("orderId") String orderId);
    /**
     * Uses the same URL as getOrder with DELETE. The reply is raw.
     */
    @DELETE("mems/{memberId}/mallOrders/{orderId}")
    Call<ResponseBody> delOrder(@Path("memberId") String memberId,
                                @Path("orderId") String orderId);

    /**
     * status is an int in the path, so 3 gives mallOrders/{orderId}/3. No body is sent; Retrofit
     * supplies an empty one for PUT.
     */
    @PUT("mems/{memberId}/mallOrders/{orderId}/{status}")
    Call<ResponseBody> updateOrderStatus(@Path("memberId") String memberId,
                                         @Path("orderId") String orderId,
                                         @Path("status") int status);

    /**
     * Has no body; the two path values make up the whole request. The reply is a FavorAddResponse.
     */
    @POST("mems/{memberId}/favorShop/{shopObjectId}")
    Call<FavorAddResponse> favorShop(@Path("memberId") String memberId,
                                     @Path("shopObjectId") String shopObjectId);
    /**
     * DELETE counterpart of favorShop, using a removeFavorShop path segment.
     */
    @DELETE("mems/{memberId}/removeFavorShop/{shopObjectId}")
    Call<ResponseBody> unfavorShop(@Path("memberId") String memberId,
                                   @Path("shopObjectId") String shopObjectId);
    /**
     * The favour state comes back as a MaxResponse of BusinessShop rather than a boolean.
     */
    @GET("mems/{memberId}/checkFavorState/{shopObjectId}")
    Call<MaxResponse<BusinessShop>> hasFavorShop(@Path("memberId") String memberId,
                                                 @Path("shopObjectId") String shopObjectId);

    /**
     * Takes a raw Map body, which throws if null. The reply is a List of ShopGetTimeBase.
     */
    @POST("getBySelf/getByMallIds")
    Call<List<ShopGetTimeBase>> getShopGetTime(@Body Map mallIds);
    /**
     * productId is a query key here, not a path segment, so null drops it.
     */
    @GET("mallVoucher/findVoucherOfProductAndMemberId")
    Call<MaxResponse<Voucher>> getProductVoucherList(@Query("productId") String productId,
                                                     @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query(value = "where", encoded = true) String where,
                                                     @Query("order") String order);
    /**
     * mallId in the path plus a caller-built body. It returns a Gift list, as
     * getGiftProductsByPromotionId does.
     */
    @POST("mall/product/marketing/promotionProduct/queryItemsByProduct/client/{mallId}")
    Call<List<Gift>> getGiftProductsByProductDetail(@Path("mallId") String mallId,
                                                     @Body RequestBody body);

    /**
     * Posts an Order to the supplyChain path and parses the reply as an Order.
     */
    @POST("new/mall/orders/{memberId}/supplyChain/mallOrders")
    Call<Order> postSupplyChainOrder(@Path("memberId") String memberId, @Body Order order);

    /**
     * postKnowLedgeProductOrder posts to this same URL with a KnowledgeOrder body.
     */
    @POST("mems/{memberId}/mallOrders")
    Call<Order> postOrder(@Path("memberId") String memberId, @Body Order order);

    /**
     * Same URL as postOrder; only the body type differs, so the converter serializes
     * KnowledgeOrder's fields instead.
     */
    @POST("mems/{memberId}/mallOrders")
    Call<Order> postKnowLedgeProductOrder(@Path("memberId") String memberId, @Body KnowledgeOrder order);

    /**
     * Group variant that posts the Order to mallGroupOrders.
     */
    @POST("mems/{memberId}/mallGroupOrders")
    Call<Order> postGroupOrder(@Path("memberId") String memberId, @Body Order order);

    /**
     * Same path as getMallScopeBase; here the converter parses the reply into MallScope.
     */
    @GET("mall/scope/{mallId}")
    Call<MallScope> getMallScope(@Path("mallId") String mallId);

    /**
     * The Order body is posted to payFinalPayment under the memid segment.
     */
    @POST("mems/{memid}/mallOrders/payFinalPayment")
    Call<Order> postFinalOrder(@Path("memid") String memId, @Body Order order);

    /**
     * Same URL as getMallScope, parsed into MallScopeBase.
     */
    @GET("mall/scope/{mallId}")
    Call<MallScopeBase> getMallScopeBase(@Path("mallId") String mallId);

    /**
     * 获取拼单规则
     */
    @GET("mall/products/group/{productId}/rule")
    Call<GroupRule> getGroupRule(@Path("productId") String productId);

    /**
     * There is no member id in the path; only skip and limit are sent.
     */
    @GET("mems/findOrderForKnowledge/client")
    Call<MaxResponse<MyBought>> getMyBoughts(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * childChapterId fills the {chapterId} segment.
     */
    @GET("mallProducts/knowledge/getChapter/{chapterId}/client")
    Call<Chapter> getChapter(@Path("chapterId") String childChapterId);

    /**
     * Same findKnots prefix as findInnerChapters, but without a chapter segment.
     */
    @GET("mallProducts/knowledge/findKnots/{productId}/client")
    Call<ProductChapters> getAllKnowledgesByChapterId(@Path("productId") String productId,
                                                      @Query("skip") int skip,
                                                      @Query("limit") int limit);

    /**
     * The long named timestamp fills the {beforeSeconds} segment in decimal.
     */
    @GET("product/bullet/screen/homePage/{beforeSeconds}")
    Call<List<DanmakuInfo>> getDanmakuListHomePage(@Path("beforeSeconds") long timestamp);

    /**
     * productId and then the long fill the two segments in that order.
     */
    @GET("product/bullet/screen/productDetailPage/{productId}/{beforeSeconds}")
    Call<List<DanmakuInfo>> getDanmakuListProductDetail(@Path("productId") String productId,
                                                        @Path("beforeSeconds") long timestamp);

    /**
     * A raw body goes in and out; the response bytes are returned unparsed.
     */
    @POST("wechat/applet/getAppletCode")
    Call<ResponseBody> getMiniAppQR(@Body RequestBody body);

    /**
     * billNo fills {billNum}, and the reply is parsed into ShelfStatus.
     */
    @GET("cabinet/order/status/{billNum}")
    Call<ShelfStatus> getShelfStatusByBillNum(@Path("billNum") String billNo);

    /**
     * Same billNum segment on the fetch path, parsed into ShelfOpenResult.
     */
    @GET("cabinet/order/fetch/{billNum}")
    Call<ShelfOpenResult> openShelfFarAway(@Path("billNum") String billNo);

    /**
     * Returns ShelfOpenResult, like openShelfFarAway, from the qrcode member path.
     */
    @GET("cabinet/order/qrcode/member/{billNum}")
    Call<ShelfOpenResult> getShelfOpenResultByBillNum(@Path("billNum") String billNo);

    /**
     * memberId is sent under the query key memId. The reply is one CashierListInfo, not a
     * MaxResponse.
     */
    @GET("mall/cashier/findByMemId")
    Call<CashierListInfo> getCashierOrder(@Query("memId") String memberId,
                                                    @Query("limit") int limit,
                                                    @Query("order") String order,
                                                    @Query("skip") int skip,
                                                    @Query(value = "where", encoded = true) String where);

    /**
     * The id fills the path, and the reply is parsed into CashierCreateInfo.
     */
    @GET("mall/cashier/{id}")
    Call<CashierCreateInfo> getCashierOrderByID(@Path("id") String id);

    /**
     * Same id path as getCashierOrderByID, sent with DELETE.
     */
    @DELETE("mall/cashier/{id}")
    Call<ResponseBody> deleteCashierOrder(@Path("id") String id);

    @POST("mall/cashier/cancel/{id}")
    Call<ResponseBody> cancelCashierOrder(@Path("id") String id);

    /**
     * A PUT with both values in the path and no body; status is an int.
     */
    @PUT("new/mall/orders/community/{memberId}/{status}/batchUpdate")
    Call<ResponseBody> updateCommunityOrderInfo(@Path("memberId") String memberId, @Path("status") int status);

    /**
     * The orderId fills the pay path, and the reply is parsed into Wechat.
     */
    @GET("mall/enterpriseWx/personal/setting/pay/{orderId}")
    Call<Wechat> getWechatGroupCode(@Path("orderId") String orderId);

    /**
     * Same Wechat model as getWechatGroupCode, from the order path.
     */
    @GET("mall/enterpriseWx/personal/setting/order/{orderId}")
    Call<Wechat> getWechatLiveCode(@Path("orderId") String orderId);

    /**
     * The storage id travels as the request body, not as a path or query value.
     */
    @POST("mems/freshAddress/client")
    Call<Address> getAddressByStorageId(@Body RequestBody storageId);

    /**
     * A POST with both values in the path and no body. status is an int written in decimal.
     */
    @POST("new/mall/orders/community/{orderId}/{status}")
    Call<ResponseBody> updateCommunityOrderStatus(@Path("orderId") String orderId, @Path("status") int status);

    /**
     * The body is built by the caller, and the reply is returned raw.
     */
    @POST("exchangeCode/exchange")
    Call<ResponseBody> voucherExchange(@Body RequestBody body);

    /**
     * Three path segments plus a caller-built body. All three ids must be non-null.
     */
    @PUT("mems/{memberId}/mallOrders/{orderId}/remarkItem/{orderItemId}")
    Call<ResponseBody> updateOrderItemRemark(@Path("memberId") String memberId, @Path("orderId") String orderId, @Path("orderItemId") String orderItemId, @Body RequestBody body);

    /**
     * The member id is in the path and the caller-built body is sent unchanged.
     */
    @POST("mems/{memberId}/verifyAnonymous")
    Call<ResponseBody> verifyAnonymous(@Path("memberId") String memberId, @Body RequestBody body);
}
