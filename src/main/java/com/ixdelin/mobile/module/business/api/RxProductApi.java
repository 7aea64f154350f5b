/*
 * Declares the Retrofit endpoints for home floors, danmaku, shop decoration and floors,
 * categories, products, vouchers and mall membership. Each returns an RxJava Observable, and
 * RxApiManager wraps a subset of them. Paths resolve against the base URL of the service instance
 * that CommonLibApp creates. Parameters marked encoded are placed into the URL exactly as given,
 * so callers must percent-encode JSON where filters themselves, as RxApiManager does with
 * Uri.encode. Home floors, shop floors and shop activity areas come back as lists of raw
 * JsonObject, so the caller can pick a model class for each entry.
 */
package com.ixdelin.mobile.module.business.api;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.business.models.MallRecharge;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.ShopManagement;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Body-carrying methods either post a ReqArea model through the service's converter or take a
 * RequestBody whose JSON the caller builds by hand. Query methods mix named query values with
 * encoded maps, so a value placed in a map must already be URL-safe.
 */
public interface RxProductApi {

    /**
     * 获取用户首页楼层信息
     */
    @POST("mall/homePage/client/index/visualable")
    Observable<List<JsonObject>> getHomeAreaList(@Body ReqArea area);

    /**
     * 根据域名标识zoneCodeId获取首页楼层列表
     */
    @POST("mall/homePage/client/index/visualable/zone")
    Observable<List<JsonObject>> getHomeAreaListByZone(@Body ReqArea area);

    /**
     * 获取弹幕列表（首页）
     */
    @GET("product/bullet/screen/homePage/{beforeSeconds}")
    Observable<List<DanmakuInfo>> getDanmakuListHomePage(@Path("beforeSeconds") long second);

    /**
     * 获取弹幕列表（商品详情）
     */
    @GET("product/bullet/screen/productDetailPage/{productId}/{beforeSeconds}")
    Observable<List<DanmakuInfo>> getDanmakuListProductDetail(@Path("productId") String productId, @Path("beforeSeconds") long second);

    /**
     * 获取店铺装修/楼层
     */
    @GET("store/visual/management/allVisualable/{mallId}")
    Observable<List<JsonObject>> getShopAreaList(@Path("mallId") String mallId);

    /**
     * 获取店铺装修/导航栏管理
     */
    @GET("store/visual/management/{mallId}")
    Observable<ShopManagement> getShopManagement(@Path("mallId") String mallId);

    /**
     * 获取平台分类列表
     */
    @GET("mallCategory/platform")
    Observable<MaxResponse<ProductType>> getPlatCategoryList(@QueryMap(encoded = true) Map<String,Object> params);

    /**
     * The platform category id goes in the path, and paging plus any extra values arrive through
     * the map, which is appended to the query without further encoding.
     */
    @GET("mallCategory/platform/{id}/secondary")
    Observable<MaxResponse<SecondCategory>> getPlatSecondCategoryList(@Path("id")int id,
                                                               @QueryMap(encoded = true) Map<String,Object> params);

    /**
     * 获取所有商品分类
     */
    @GET("mallCategory/{mallId}/client")
    Observable<MaxResponse<ProductType>> getProductTypes(@Path("mallId") String mallId);

    /**
     * 根据商品交类id获取所有子分类
     */
    @GET("mallCategory/{typeId}/secondary")
    Observable<MaxResponse<ProductType>> getProductTypesByTypeId(@Path("typeId") String typeId
            , @Query("order") String order, @Query(encoded = true, value = "where") String condition);

    /**
     * get category list which isn't null
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client")
    Observable<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList(@Path("mallId") String mallId, @Query("skip") int pagesize, @Query("limit") int limit,
                                                                   @Query(encoded = true, value = "where") String condition, @Query("order") String order);

    /**
     * get category list which isn't null(new)
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client2")
    Observable<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList2(@Path("mallId") String mallId, @Query("skip") int pagesize, @Query("limit") int limit,
                                    @Query(encoded = true, value = "where") String condition, @Query("order") String order);

    /**
     * Returns raw JSON objects, like the shop floor list, and the map entries are appended to the
     * query unencoded.
     */
    @GET("store/visual/management/findStoreHomeActivity/{mallId}")
    Observable<List<JsonObject>> getShopActivityAreas(@Path("mallId") String mallId, @QueryMap(encoded = true) Map<String, Object> params);

    /**
     * The second path segment is the numeric floor id; every map entry becomes a query parameter
     * exactly as given.
     */
    @GET("store/visual/management/pageStoreVisualManagementId/{mallId}/{storeVisualManagementId}")
    Observable<MaxResponse<Product>> findByRecommendArea(@Path("mallId") String mallId, @Path("storeVisualManagementId") int storeVisualManagementId
                                                   , @QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 根据商品分类获取该分类下的商品列表
     */
    @GET("mallCategory/mall/{categoryId}/products/client")
    Observable<MaxResponse<Product>> getProductListByCategoryId(@Path("categoryId") int categoryId, @Query(encoded = true,
            value = "where") String where, @Query("skip") int pagesize, @Query("limit") int limit, @Query("order") String order);

    /**
     * 获取商品详情
     */
    @GET("mallProducts/client/{productId}")
    Observable<Product> getProduct(@Path("productId") String productId);

    /**
     * 根据category id获取category 实体
     */
    @GET("mallCategory/{categoryId}")
    Observable<ProductType> getMallCategoryById(@Path("categoryId") int categoryId);

    /**
     * 获取一级及二级分类
     */
    @GET("mallCategory/findParentAndSecondary/client")
    Observable<MaxResponse<ProductType>> findParentAndSecondary(
            @Query(encoded = true, value = "where") String selector);

    /**
     * 分页获取平台分类对应的优惠券（按商户分组）
     */
    @GET("mallVoucher/findVoucherOfPlatformCategoryAndMemberId")
    Observable<MaxResponse<CenterVoucher>> getMallVouchersByCategoryGroupByMalls(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Uses the same GET path and encoded query map as getMallVouchersByCategoryGroupByMalls, so
     * the two requests differ only by the parameters the caller puts in the map.
     */
    @GET("mallVoucher/findVoucherOfPlatformCategoryAndMemberId")
    Observable<MaxResponse<CenterVoucher>> getMallVoucherListByCategory(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 平台获取优惠券
     */
    @POST("mallVoucher/getVoucher")
    Observable<ResponseBody> receiveVoucher(@Body RequestBody body);

    /**
     * 按距离查询店铺列表
     */
    @GET("mall/findForHomeByDistance")
    Observable<MaxResponse<BusinessShop>> getShopListByDistance(@QueryMap(encoded = true)Map<String, Object> params);

    /**
     * 获取当前用户在该商城中的会员信息
     */
    @GET("mems/checkMemberBindStatus/{mallId}")
    Observable<MallMember> getCheckMemberByMall(@Path("mallId") String mallId);

    /**
     * 获取当前商城会员协议
     */
    @GET("mallMember/setting/{mallId}")
    Observable<MallMember.MallMemberSetting> getMallRechargeAgreement(@Path("mallId") String mallId);

    /**
     * 会员充值接口
     */
    @POST("mallMember/recharge/client")
    Observable<MallRecharge> memberRechargeByMall(@Body RequestBody body);

    /**
     * 会员加入商城
     */
    @PUT("mems/client/bindMall/{mallId}")
    Observable<ResponseBody> putMemberJoinMallVip(@Path("mallId") String mallId);

    /**
     * 获取商城会员充值选项列表
     */
    @GET("mallMember/recharge/client/{mallId}")
    Observable<MaxResponse<MemberRechargeLevel>> getMemberByMallRechargeList(@Path("mallId") String mallId);
}
