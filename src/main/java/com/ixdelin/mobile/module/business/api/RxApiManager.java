/*
 * Wraps the RxProductApi Retrofit service in a process-wide singleton and builds the query maps
 * and JSON bodies its endpoints expect. Most methods return the service's Observable unchanged, so
 * the caller subscribes to it and chooses its schedulers; ioToMainTransformer supplies the usual
 * IO-then-main-thread setup. loadHomeAreas is the exception and subscribes itself. It fetches raw
 * home floor JSON and turns each entry into a typed Area chosen by its recommendArea type. It
 * drops areas without content, then filters, orders and styles the rest by the app's visual config
 * blocks before delivering the list on the main thread.
 */
package com.ixdelin.mobile.module.business.api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.ObservableTransformer;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import android.net.Uri;
import android.text.TextUtils;


import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ArticleArea;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.business.models.ChannelArea;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.business.models.HomeReserveArea;
import com.ixdelin.mobile.module.business.models.HomeReserveLabelArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.business.models.MallRecharge;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.business.models.PanicPeriodArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.business.models.ShopManagement;
import com.ixdelin.mobile.module.business.utils.AreaTypeHelper;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Path;

public class RxApiManager {

    /**
     * Obtained once in the constructor from the app's shared Retrofit service, and every request
     * method below goes through it.
     */
    private RxProductApi productApi;

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only when
     * getInstance first touches it, and class initialization runs once even if several threads
     * call at the same time.
     */
    private static class SingletonHolder {

        private static final RxApiManager INSTANCE = new RxApiManager();
    }

    public static RxApiManager getInstance() {

        return RxApiManager.SingletonHolder.INSTANCE;
    }

    /**
     * CommonLibApp must already be initialized when getInstance is first called, because the
     * service comes from it.
     */
    private RxApiManager() {
        productApi = CommonLibApp.getInstance().getRxService(RxProductApi.class);
    }

    /**
     * Meant for compose: subscription and disposal run on the IO scheduler and downstream
     * callbacks on the Android main thread, for example
     * getHomeDanmakuList(30).compose(RxApiManager.<List<DanmakuInfo>>ioToMainTransformer()).
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()) // 指定上游发送事件的线程
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()); // 指定Observer回调方法运行在主线程
            }
        };
    }

    /**
     * 获取首页相关参数
     */
    public void loadHomeAreas(ReqArea reqArea, ApiObserver<List<Area>> observer) {
        // An empty or null zone code id selects the plain home endpoint and any other value the
        // zone endpoint; both post the same ReqArea as the body.
        Observable<List<JsonObject>> areaListFlowable;
        if (TextUtils.isEmpty(reqArea.getZoneCodeId())) {
            areaListFlowable = productApi.getHomeAreaList(reqArea);
        } else {
            areaListFlowable = productApi.getHomeAreaListByZone(reqArea);
        }
        // Both flatMap steps run on the IO scheduler, and only the observer callbacks switch to
        // the main thread. The observer is subscribed here, so the only handle on the request is
        // the Disposable passed to its onSubscribe.
        areaListFlowable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<JsonObject>, ObservableSource<List<Area>>>() {
                    @Override
                    public ObservableSource<List<Area>> apply(List<JsonObject> list) throws Exception {
                        // Builds one Gson per response and parses each entry against the model
                        // class picked by its type code, keeping the server's order.
                        List<Area> areaList = new ArrayList<>();
                        Gson gson = new Gson();
                        for (JsonObject jsonObject : list) {
                            JsonElement recommendAreaElement = jsonObject.get("recommendArea");
                            // A JSON null value is treated the same as a missing recommendArea,
                            // so only that entry is dropped.
                            if (recommendAreaElement != null && !recommendAreaElement.isJsonNull()
                                    && recommendAreaElement.getAsString() != null) {
                                // AreaTypeHelper turns the recommendArea string into an integer
                                // code, and codes without a case here produce no area. If
                                // recommendArea is a JSON object or array rather than a primitive,
                                // getAsString throws and the whole stream ends in onError.
                                switch (AreaTypeHelper.getAreaType(recommendAreaElement.getAsString())) {
                                    case 5:
                                        QuickArea quickArea = gson.fromJson(jsonObject, QuickArea.class);
                                        // Each case keeps its area only when its content list is
                                        // non-null and non-empty, so a floor whose quicks array is
                                        // [] is left out.
                                        if (quickArea.getQuicks() != null && !quickArea.getQuicks().isEmpty()) {
                                            areaList.add(quickArea);
                                        }
                                        break;
                                    case 2:
                                    case 12:
                                    case 14:
                                    case 15:
                                        //商品区域
                                        ProductArea productArea = gson.fromJson(jsonObject, ProductArea.class);
                                        if (productArea.getProducts() != null && !productArea.getProducts().isEmpty()) {
                                            areaList.add(productArea);
                                        }
                                        break;
                                    case 4:
                                    case 6:
                                    case 7:
                                        //广告
                                        BannerArea bannerArea = gson.fromJson(jsonObject, BannerArea.class);
                                        if (bannerArea.getBanners() != null && !bannerArea.getBanners().isEmpty()) {
                                            areaList.add(bannerArea);
                                        }
                                        break;
                                    case 3:
                                    case 8:
                                        //文章区域
                                        ArticleArea articleArea = gson.fromJson(jsonObject, ArticleArea.class);
                                        if (articleArea.getArticles() != null && !articleArea.getArticles().isEmpty()) {
                                            areaList.add(articleArea);
                                        }
                                        break;
                                    case 10:
                                        // Only mall areas are parsed inside a try, so a malformed
                                        // mall entry is merely skipped. A parse exception in any
                                        // other case ends the stream in onFailure and no list is
                                        // delivered.
                                        try {
                                            //mall区域
                                            MallArea mallArea = gson.fromJson(jsonObject, MallArea.class);
                                            if (mallArea.getMalls() != null && !mallArea.getMalls().isEmpty()) {
                                                areaList.add(mallArea);
                                            }
                                        } catch (Exception e) {
                                            // 解析失败时跳过该区域
                                        }
                                        break;
                                    case 11:
                                        LabelArea labelArea = gson.fromJson(jsonObject, LabelArea.class);
                                        if (labelArea.getLabels() != null && !labelArea.getLabels().isEmpty()) {
                                            areaList.add(labelArea);
                                        }
                                        break;
                                    case 9:
                                        ChannelArea channelArea = gson.fromJson(jsonObject, ChannelArea.class);
                                        if (channelArea.getDataList() != null && !channelArea.getDataList().isEmpty()) {
                                            areaList.add(channelArea);

                                        }
                                        break;
                                    case 13:
                                        PanicPeriodArea panicPeriodArea = gson.fromJson(jsonObject, PanicPeriodArea.class);
                                        // Panic-period areas are kept on the model's own
                                        // hasPanicPeriodProducts test instead of a list emptiness
                                        // check.
                                        if (panicPeriodArea.hasPanicPeriodProducts()) {
                                            areaList.add(panicPeriodArea);
                                        }
                                        break;
                                    case 16:
                                        HomeReserveArea reserveArea = gson.fromJson(jsonObject, HomeReserveArea.class);
                                        if (reserveArea.getItems() != null && !reserveArea.getItems().isEmpty()) {
                                            areaList.add(reserveArea);
                                        }
                                        break;
                                    case 17:
                                        HomeReserveLabelArea reserveLabelArea = gson.fromJson(jsonObject, HomeReserveLabelArea.class);
                                        if (reserveLabelArea.getItems() != null && !reserveLabelArea.getItems().isEmpty()) {
                                            areaList.add(reserveLabelArea);
                                        }
                                        break;
                                }
                            }
                        }
                        // May be an empty list when every entry was dropped, and the observer
                        // still receives it in onSuccess.
                        return Observable.just(areaList);
                    }
                })
                .flatMap(new Function<List<Area>, ObservableSource<List<Area>>>() {
                    @Override
                    public ObservableSource<List<Area>> apply(List<Area> areas) throws Exception {
                        // With config blocks present, the result is rebuilt in block order. Each
                        // area whose recommendArea equals a block's is styled from that block and
                        // added, and areas matching no block are left out. An area matching two
                        // blocks is added twice, and two areas matching one block are both kept.
                        List<Area> tempAreaList = new ArrayList<>();
                        HPVisualConfigBBC configBBC = CommonLibApp.getInstance().getHpVisualConfigBBC();
                        if(configBBC != null && configBBC.getBlocks() != null && !configBBC.getBlocks().isEmpty()) {
                            for (HPVisualConfigBBC.Block block : configBBC.getBlocks()) {
                                for (Area area : areas) {
                                    if (area.getRecommendArea().equals(block.getRecommendArea())) {
                                        //处理商品样式
                                        if (area instanceof ProductArea && block.getConfig() != null) {
                                            // Product styles 1 to 4 map to show types 10, 1, 2 and
                                            // 3, and any other style is used as the show type
                                            // directly, so style 2 gives 1 and style 7 gives 7.
                                            if (block.getConfig().getProductStyle() == 1) {
                                                area.setShowType(10);
                                            } else if (block.getConfig().getProductStyle() == 2) {
                                                area.setShowType(1);
                                            } else if (block.getConfig().getProductStyle() == 3) {
                                                area.setShowType(2);
                                            } else if (block.getConfig().getProductStyle() == 4){
                                                area.setShowType(3);
                                            }else {
                                                area.setShowType(block.getConfig().getProductStyle());
                                            }

                                        }
                                        // Panic areas take the block's panic mode, mall areas its
                                        // shop style and quick areas its menu size, each only when
                                        // the block has a config.
                                        if (area instanceof PanicPeriodArea && block.getConfig() != null) {
                                            area.setPanicShowType(block.getConfig().getPanicMode());
                                        }
                                        if (area instanceof MallArea && block.getConfig() != null) {
                                            area.setShowType(block.getConfig().getShopStyle());
                                        }
                                        if (area instanceof QuickArea && block.getConfig() != null) {
                                            ((QuickArea) area).setQuickMenuSize(block.getConfig().getQuickMenuSize());
                                        }
                                        // Every matched area receives the block's config, even
                                        // when that config is null.
                                        area.setConfig(block.getConfig());
                                        tempAreaList.add(area);
                                    }
                                }
                            }
                            return Observable.just(tempAreaList);
                        }
                        // Without config blocks the parsed list passes through unchanged.
                        return Observable.just(areas);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//消息回调在主线程
                .subscribe(observer);


    }

    /**
     * 获取首页弹幕
     */
    public Observable<List<DanmakuInfo>> getHomeDanmakuList(long second) {
        // Returned without schedulers, like the other forwarding methods below; callers add
        // ioToMainTransformer or their own threading.
        return productApi.getDanmakuListHomePage(second);
    }

    /**
     * 获取商品详情弹幕
     */
    public Observable<List<DanmakuInfo>> getProductDanmakuList(String productCode, long second) {
        return productApi.getDanmakuListProductDetail(productCode, second);
    }

    /**
     * 获取店铺装修/导航栏管理
     */
    public Observable<ShopManagement> getShopManagement(String mallId){
        return productApi.getShopManagement(mallId);
    }

    public Observable<List<JsonObject>> getShopAreaList(String mallId) {
        return productApi.getShopAreaList(mallId);
    }

    /**
     * The where filter {"valid":true} is encoded with colons left intact, giving
     * %7B%22valid%22:true%7D. The service declares that parameter as already encoded, so Retrofit
     * passes it through as is, together with the fixed order value +seq.
     */
    public Observable<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList(String mallId, int skip, int limit) {
        JSONObject json = new JSONObject();
        // JSONObject.put only throws for a null key, so with this constant key the catch is never
        // reached.
        try {
            json.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productApi.getFirstAndSecondaryCategoryList(mallId, skip, limit, Uri
                .encode(json.toString(), ":"), "+seq");
    }

    public Observable<List<JsonObject>> getShopActivityAreas(String mallId) {
        // Always sends limit 15 and excludeKeys=detail. The query map is declared encoded, so
        // these values must already be URL-safe.
        Map<String, Object> params = new HashMap<>();
        params.put("limit",15);
        params.put("excludeKeys","detail");
        return productApi.getShopActivityAreas(mallId, params);
    }

    public Observable<MaxResponse<Product>> findByRecommendArea(int areaId, String mallId, Map<String, Object> params) {
        // areaId goes into the storeVisualManagementId path segment after mallId, and the caller's
        // map is appended unencoded.
        return productApi.findByRecommendArea(mallId, areaId, params);
    }

    /**
     * 根据category id获取category 实体
     */
    public Observable<ProductType> getMallCategoryById(@Path("categoryId") int categoryId) {
        return productApi.getMallCategoryById(categoryId);
    }
    //获取二级平台分类列表
    public Observable<MaxResponse<SecondCategory>> getPlatSecondCategoryList(int id, int skip, int limit, int keepProducts){
        // keepProducts is sent as productNum next to the skip and limit paging values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip",skip);
        params.put("limit",limit);
        params.put("productNum", keepProducts);
        return productApi.getPlatSecondCategoryList(id, params);
    }

    /**
     * 获取平台二级分类对应的优惠券
     */
    public Observable<MaxResponse<CenterVoucher>> getMallVouchersByCategoryGroupByMalls(int platform2Id, int skip){
        // Page size is fixed at 15 and the platform category travels as categoryId. zoneCodeId is
        // added only when the app's zone id is non-empty, while latitude and longitude always come
        // from the app's current location.
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip",skip);
        params.put("limit",15);
        params.put("offline",false);
        params.put("categoryId",platform2Id);
        params.put("groupByMalls",true);
        params.put("commonVouchers",true);
        if(!TextUtils.isEmpty(CommonLibApp.getInstance().getZoneId())){
            params.put("zoneCodeId", CommonLibApp.getInstance().getZoneId());
        }
        params.put("latitude", CommonLibApp.getInstance().getLatLng().latitude);
        params.put("longitude", CommonLibApp.getInstance().getLatLng().longitude);
        JSONObject json = new JSONObject();
        try {
            json.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productApi.getMallVouchersByCategoryGroupByMalls(params);
    }

    /**
     * 领取优惠券
     */
    public Observable<ResponseBody> receiveVoucher(String voucherId, boolean useCenterQuota){
        // Posts a body such as {"voucherId":"v1","fromCenter":true} with a UTF-8 JSON content
        // type. A null voucherId is left out, because Android's JSONObject.put removes the key for
        // a null value.
        JSONObject json = new JSONObject();
        try {
            json.put("voucherId", voucherId);
            json.put("fromCenter", useCenterQuota);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonLibApp.getInstance().getGson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , json.toString());
        return productApi.receiveVoucher(body);
    }

    public Observable<MaxResponse<BusinessShop>> getShopListByDistance(int skip, int limit) {
        HashMap<String, Object> params = new HashMap<>();
        // Uses getZoneIdOrFallback rather than leaving zoneCodeId out the way the voucher query
        // does.
        params.put("zoneCodeId", CommonLibApp.getInstance().getZoneIdOrFallback());
        params.put("latitude",  CommonLibApp.getInstance().getLatLng().latitude);
        params.put("longitude",  CommonLibApp.getInstance().getLatLng().longitude);
        params.put("skip",skip);
        params.put("limit",limit);
        JSONObject json = new JSONObject();
        try {
            json.put("operationMode", 2);
            json.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the filter {"operationMode":2,"enable":true} is fully encoded, colons and comma
        // included, because the encoded query map will not be encoded again.
        params.put("where", Uri.encode(json.toString()));
        return productApi.getShopListByDistance(params);
    }

    /**
     * 获取当前用户在该商城中的会员信息
     */
    public Observable<MallMember> getCheckMemberByMall(String mallId) {
        return productApi.getCheckMemberByMall(mallId);
    }

    /**
     * 获取当前商城会员协议
     */
    public Observable<MallMember.MallMemberSetting> getMallRechargeAgreement( String mallId) {
        return productApi.getMallRechargeAgreement(mallId);
    }

    /**
     * 会员充值接口
     */
    public Observable<MallRecharge> memberRechargeByMall(String activityId, String memberId, String mallId){

        // Posts activityId, memberId and mallId as one JSON object, and any of them that is null
        // is dropped from the body instead of being sent as null.
        JSONObject json = new JSONObject();
            try {
                json.put("activityId", activityId);
                json.put("memberId", memberId);
                json.put("mallId", mallId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonLibApp.getInstance().getGson();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , json.toString());
        return productApi.memberRechargeByMall(body);
    }

    /**
     * 会员加入商城
     */
    public Observable<ResponseBody> putMemberJoinMallVip(String mallId) {
        // PUT with no request body; the raw ResponseBody is returned for the caller to read.
        return productApi.putMemberJoinMallVip(mallId);
    }

    /**
     * 获取商城会员充值选项列表
     */
    public Observable<MaxResponse<MemberRechargeLevel>> getMemberByMallRechargeList(String mallId) {
        return productApi.getMemberByMallRechargeList(mallId);
    }

}
