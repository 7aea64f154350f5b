package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.KnowledgeOrder;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
import com.ixdelin.mobile.module.business.models.MallCommentPost;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.ProductCalcData;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.business.models.ShelfOpenResult;
import com.ixdelin.mobile.module.business.models.ShelfStatus;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.models.Comment;
import java.util.Map;
import java.util.HashMap;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.business.models.Wechat;
import okhttp3.ResponseBody;
import com.ixdelin.mobile.module.business.models.RegionOrder;
import com.ixdelin.mobile.module.business.models.Order;
import com.google.gson.JsonArray;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.HomeArea;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import android.net.Uri;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.common.models.PromotionResult;

import java.util.List;

/**
 * Singleton facade over ProductApi for the mall screens. Each method builds its request and
 * enqueues it; results reach the ApiCallback through toCallback.
 */
public class BusinessApiManager extends ApiCallbacks {
    private static BusinessApiManager instance;
    private final ProductApi api;

    private BusinessApiManager() {
        api = CommonLibApp.getInstance().getApiService(ProductApi.class);
    }

    public static synchronized BusinessApiManager getInstance() {
        if (instance == null) {
            instance = new BusinessApiManager();
        }
        return instance;
    }

    /** A where clause in the platform's JSON query form; empty values are left out. */
    private static String where(Object... pairs) {
        JsonObject where = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value != null && !"".equals(value) && !(value instanceof List && ((List) value).isEmpty())) {
                where.add((String) pairs[i], gson.toJsonTree(value));
            }
        }
        return where.toString();
    }

    /** Tag names for the tagNames query: comma-joined, or null for none. */
    private static String tagNames(List<String> filters) {
        return filters == null || filters.isEmpty() ? null : TextUtils.join(",", filters);
    }

    /** Products a live room shows, in its listing order. */
    public void loadProductsByLive(String liveId, int skip, int limit, String order,
                                   ApiCallback<MaxResponse<Product>> callback) {
        api.getProductListByLiveId(liveId, where(), skip, limit, order).enqueue(toCallback(callback));
    }

    /** One page of a promotion's products, narrowed to the given tags. */
    public void loadPromotionProducts(String promotionKey, List<String> filters, int skip, int limit, String order,
                                      ApiCallback<PromotionResult> callback) {
        api.getProductListForPromotion(promotionKey, tagNames(filters), where(), skip, limit, order)
                .enqueue(toCallback(callback));
    }

    /** One page of a shop's products whose title holds keyword (all when empty), narrowed to the given tags. */
    public void loadProductsByShop(String shopId, List<String> filters, int skip, int limit, String keyword,
                                   String order, ApiCallback<MaxResponse<Product>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        JsonObject like = new JsonObject();
        like.addProperty("$like", keyword);
        JsonObject tags = new JsonObject();
        tags.add("$in", new Gson().toJsonTree(filters));
        api.getProductList(location.latitude, location.longitude, where("mallId", shopId,
                "title", TextUtils.isEmpty(keyword) ? null : like, "tags", filters == null || filters.isEmpty() ? null : tags),
                skip, limit, order)
                .enqueue(toCallback(callback));
    }

    /** One page of the products of a shop's own category (fromShop) or of a platform category. */
    public void loadShopCategoryProducts(int categoryId, List<String> filters, LatLng location, int skip, int limit,
                                         String order, boolean fromShop, ApiCallback<MaxResponse<Product>> callback) {
        String zone = CommonLibApp.getInstance().getZoneIdOrFallback();
        if (fromShop) {
            api.getProductListByCategoryId(categoryId, tagNames(filters), zone, location.latitude, location.longitude,
                    where(), skip, limit, order, false).enqueue(toCallback(callback));
        } else {
            api.getPlatProductListByCategoryId(categoryId, tagNames(filters), zone, location.latitude,
                    location.longitude, where(), skip, limit, order).enqueue(toCallback(callback));
        }
    }

    /** One page of a platform category's products, of one shop when shopId is set. */
    public void loadCategoryProducts(int categoryId, List<String> filters, String shopId, LatLng location, int skip,
                                     int limit, String order, ApiCallback<MaxResponse<Product>> callback) {
        api.getPlatProductListByCategoryId(categoryId, tagNames(filters), CommonLibApp.getInstance().getZoneIdOrFallback(),
                location.latitude, location.longitude, where("mallId", shopId), skip, limit, order)
                .enqueue(toCallback(callback));
    }

    /** One page of the products of a home page area (its recommendArea key). */
    public void loadAreaProducts(String areaKey, LatLng location, int skip, int limit,
                                 ApiCallback<ProductArea> callback) {
        api.getProductArea(areaKey, CommonLibApp.getInstance().getZoneIdOrFallback(), String.valueOf(location.latitude),
                String.valueOf(location.longitude), where(), skip, limit).enqueue(toCallback(callback));
    }

    /**
     * The special offers (with their promotions) that the given cart products take part in.
     */
    public void getPromotionsForCart(List<String> productIds, ApiCallback<List<MallActive>> callback) {
        JsonArray ids = new JsonArray();
        for (String id : productIds) {
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.add("productIds", ids);
        api.getPromotionsForCart(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(toCallback(callback));
    }

    /**
     * The giveaway steps of a special offer in a mall.
     */
    public void queryGifts(String specialOfferId, String mallId, ApiCallback<List<Gift>> callback) {
        api.getGiftProductsByPromotionId(specialOfferId, mallId).enqueue(toCallback(callback));
    }

    public void getPromotionGifts(String specialOfferId, String mallId, ApiCallback<List<Gift>> callback) {
        queryGifts(specialOfferId, mallId, callback);
    }

    // Orders of the member (mems/{memberId}/mallOrders): list, read, status change, delete.

    /** One page of the member's orders; where arrives encoded, keys is the search keyword. */
    public void getOrders(String memberId, int skip, int limit, String order, String where, String keys,
                          ApiCallback<MaxResponse<Order>> callback) {
        api.getOrderList(memberId, skip, limit, order, where, keys).enqueue(toCallback(callback));
    }

    /** Orders of the region agent's zone. */
    public void getRegionOrders(int skip, int limit, String order, int zoneCode, ApiCallback<MaxResponse<RegionOrder>> callback) {
        api.getRegionAgentOrder(null, skip, limit, order, zoneCode).enqueue(toCallback(callback));
    }

    public void getOrderDetail(String memberId, String orderId, ApiCallback<Order> callback) {
        api.getOrder(memberId, orderId).enqueue(toCallback(callback));
    }

    public void loadOrderDetail(String memberId, String orderId, ApiCallback<Order> callback) {
        getOrderDetail(memberId, orderId, callback);
    }

    public void loadOrder(String memberId, String orderId, ApiCallback<Order> callback) {
        getOrderDetail(memberId, orderId, callback);
    }

    /** One page of the pick-up orders at the community leader's point; where arrives encoded, keys is the search keyword. */
    public void getCommunityOrders(String memberId, int skip, int limit, String where, String keys, ApiCallback<MaxResponse<Order>> callback) {
        api.getCommunityOrderList(memberId, skip, limit, "-createdAt", where, null, keys).enqueue(toCallback(callback));
    }

    /** The products the leader's open pick-up orders hold, summed per product. */
    public void getCommunityTeamOrders(String memberId, int skip, int limit, ApiCallback<MaxResponse<com.ixdelin.mobile.module.business.models.CommunityTeamOrder>> callback) {
        api.getCommunityTeamOrderList(memberId, skip, limit, null, null).enqueue(toCallback(callback));
    }

    /** The leader moves a pick-up order on: 14 the goods arrived at the point. */
    public void updateCommunityOrderStatus(String orderId, int status, ApiCallback<ResponseBody> callback) {
        api.updateCommunityOrderStatus(orderId, status).enqueue(toCallback(callback));
    }

    /** A pick-up order as the community leader sees it. */
    public void loadOrderForLeader(String memberId, String orderId, ApiCallback<Order> callback) {
        api.getCommunityOrder(memberId, orderId).enqueue(toCallback(callback));
    }

    /** Sets the order's status: 4 received, 6 cancelled, 20 deleted by the member. */
    public void updateOrderStatus(String memberId, String orderId, int status, ApiCallback<ResponseBody> callback) {
        api.updateOrderStatus(memberId, orderId, status).enqueue(toCallback(callback));
    }

    public void changeOrderStatus(String memberId, String orderId, int status, ApiCallback<ResponseBody> callback) {
        updateOrderStatus(memberId, orderId, status, callback);
    }

    public void deleteOrder(String memberId, String orderId, ApiCallback<ResponseBody> callback) {
        api.delOrder(memberId, orderId).enqueue(toCallback(callback));
    }

    public void deleteOrderRemote(String memberId, String orderId, ApiCallback<ResponseBody> callback) {
        deleteOrder(memberId, orderId, callback);
    }

    /** The WeChat group code set up for a paid order, or an answer without qrCodeSimpleEO. */
    public void getWechatGroupCode(String orderId, ApiCallback<Wechat> callback) {
        api.getWechatGroupCode(orderId).enqueue(toCallback(callback));
    }

    /** One page of a home area's products (e.g. "order_submit", the pay-result recommendations). */
    public void getProductArea(String areaName, int skip, int limit, ApiCallback<ProductArea> callback) {
        CommonLibApp app = CommonLibApp.getInstance();
        LatLng latLng = app.getLatLng();
        api.getProductArea(areaName, app.getZoneId(), latLng == null ? null : String.valueOf(latLng.latitude),
                latLng == null ? null : String.valueOf(latLng.longitude), null, skip, limit).enqueue(toCallback(callback));
    }

    public void getOrder(String memberId, String orderId, ApiCallback<Order> callback) {
        getOrderDetail(memberId, orderId, callback);
    }

    /** The member levels with their price for a product, one page. */
    public void loadMemberLevels(String productId, int limit, int skip, ApiCallback<MaxResponse<MemberLevel>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("skip", skip);
        api.getMemberPriceListByProductId(productId, params).enqueue(toCallback(callback));
    }

    /**
     * A page of a product's reviews, newest first: type 100 all, 3 those with pictures, 2 good,
     * 1 normal, 0 bad.
     */
    public void getComments(String productId, int type, int skip, int limit, ApiCallback<MaxResponse<Comment>> callback) {
        String where = type == 100 ? "{}" : "{\"type\":" + type + "}";
        api.getCommentList(productId, where, skip, limit, "-createdAt").enqueue(toCallback(callback));
    }

    /**
     * The first reviews of a product, for its detail page.
     */
    public void getProductComments(String productId, ApiCallback<MaxResponse<Comment>> callback) {
        getComments(productId, 100, 0, 2, callback);
    }

    /**
     * How many reviews of each type a product has: {"0": bad, "1": normal, "2": good, "3": with
     * pictures}.
     */
    public void getCommentCount(String productId, int type, ApiCallback<ResponseBody> callback) {
        api.getCommentNum(productId, type).enqueue(toCallback(callback));
    }

    /** One page of the shops, of one shop category when categoryId is set, in the platform's order. */
    public void getShops(double lat, double lng, int skip, int limit, String categoryId,
                         ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.getTileShopList(CommonLibApp.getInstance().getZoneIdOrFallback(), lat, lng, skip, limit, categoryId, null)
                .enqueue(toCallback(callback));
    }

    /** As getShops, nearest first. */
    public void getShopsByDistance(double lat, double lng, int skip, int limit, String categoryId,
                                   ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.getTileShopListByDistance(CommonLibApp.getInstance().getZoneIdOrFallback(), lat, lng, skip, limit,
                categoryId, null).enqueue(toCallback(callback));
    }

    /** As getShops, most popular first. */
    public void getShopsByHot(double lat, double lng, int skip, int limit, String categoryId,
                              ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.getTileShopListByPopular(CommonLibApp.getInstance().getZoneIdOrFallback(), lat, lng, skip, limit,
                categoryId, null).enqueue(toCallback(callback));
    }

    public void getCategoryShops(double lat, double lng, int skip, int limit, String categoryId,
                                 ApiCallback<MaxResponse<BusinessShop>> callback) {
        getShops(lat, lng, skip, limit, categoryId, callback);
    }

    public void getCategoryShopsByDistance(double lat, double lng, int skip, int limit, String categoryId,
                                           ApiCallback<MaxResponse<BusinessShop>> callback) {
        getShopsByDistance(lat, lng, skip, limit, categoryId, callback);
    }

    public void getCategoryShopsByHot(double lat, double lng, int skip, int limit, String categoryId,
                                      ApiCallback<MaxResponse<BusinessShop>> callback) {
        getShopsByHot(lat, lng, skip, limit, categoryId, callback);
    }

    /**
     * One page of the shops of the given shop categories; sort is the label of the order chosen
     * on the screen: the distance one lists the nearest first.
     */
    public void getShopsByCategory(org.json.JSONArray categoryIds, double lat, double lng, int skip, int limit, String sort,
                                   ApiCallback<MaxResponse<BusinessShop>> callback) {
        JsonObject in = new JsonObject();
        in.add("$in", com.google.gson.JsonParser.parseString(categoryIds.toString()));
        String zone = CommonLibApp.getInstance().getZoneIdOrFallback();
        if (CommonLibApp.getInstance().getString(com.tianma.yigou.R.string.activity_shop_distance).equals(sort)) {
            api.getMallsByDistance(zone, lat, lng, skip, limit, where("categoryIds", in), null).enqueue(toCallback(callback));
        } else {
            api.searchShopList(zone, lat, lng, skip, limit, where("categoryIds", in), null).enqueue(toCallback(callback));
        }
    }

    public void loadShopList(org.json.JSONArray categoryIds, double lat, double lng, int skip, int limit, String sort,
                             ApiCallback<MaxResponse<BusinessShop>> callback) {
        getShopsByCategory(categoryIds, lat, lng, skip, limit, sort, callback);
    }

    /** One shop category of the mall, by id. */
    public void loadShopCategory(String categoryId, ApiCallback<com.ixdelin.mobile.module.business.models.ShopCategory> callback) {
        api.getShopCategoryById(categoryId).enqueue(toCallback(callback));
    }

    /** One page of the shops nearest to the given point. */
    public void getNearbyShops(double lat, double lng, int skip, int limit,
                               ApiCallback<MaxResponse<BusinessShop>> callback) {
        getNearbyShops(lat, lng, skip, limit, null, callback);
    }

    /** As getNearbyShops, in the given order (null: nearest first). */
    public void getNearbyShops(double lat, double lng, int skip, int limit, String order,
                               ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.getMallsByDistance(CommonLibApp.getInstance().getZoneIdOrFallback(), lat, lng, skip, limit, where(), order)
                .enqueue(toCallback(callback));
    }

    /** One page of the shops whose name holds keyword. */
    public void searchNearbyShops(double lat, double lng, String keyword, int skip, int limit,
                                  ApiCallback<MaxResponse<BusinessShop>> callback) {
        searchShops(keyword, lat, lng, skip, limit, callback);
    }

    public void searchShops(String keyword, double lat, double lng, int skip, int limit,
                            ApiCallback<MaxResponse<BusinessShop>> callback) {
        JsonObject like = new JsonObject();
        like.addProperty("$like", keyword);
        api.searchShopList(CommonLibApp.getInstance().getZoneIdOrFallback(), lat, lng, skip, limit, where("name", like), null)
                .enqueue(toCallback(callback));
    }

    /** A shop's delivery settings (shipping types, days and slots, pick-up). */
    public void getMallScope(String mallId, ApiCallback<MallScope> callback) {
        api.getMallScope(mallId).enqueue(toCallback(callback));
    }

    /** The delivery settings of a shop's own freight template. */
    public void getFreightScope(String freightId, ApiCallback<MallScopeBase> callback) {
        api.getMallFreight(freightId).enqueue(toCallback(callback));
    }

    public void getBusinessShop(String shopId, ApiCallback<BusinessShop> callback) {
        api.getBusinessShop(shopId).enqueue(toCallback(callback));
    }

    public void getShopDetail(String shopId, ApiCallback<BusinessShop> callback) {
        getBusinessShop(shopId, callback);
    }

    /** The member's favourite-shop record of the shop: count 1 when he keeps it among his favourites. */
    public void checkShopFavor(String memberId, String shopId, ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.hasFavorShop(memberId, shopId).enqueue(toCallback(callback));
    }

    public void addShopFavor(String memberId, String shopId, ApiCallback<FavorAddResponse> callback) {
        api.favorShop(memberId, shopId).enqueue(toCallback(callback));
    }

    /** The member's favourite shops, a page at a time (no position: no distance order). */
    public void getFavorShopList(String memberId, int skip, int limit, ApiCallback<MaxResponse<BusinessShop>> callback) {
        api.getFavorShopList(memberId, null, null, skip, limit, null).enqueue(toCallback(callback));
    }

    public void cancelShopFavor(String memberId, String shopId, ApiCallback<ResponseBody> callback) {
        api.unfavorShop(memberId, shopId).enqueue(toCallback(callback));
    }

    /** A takeaway shop's menu: its categories, each with its products. */
    public void getWaimaiProducts(String shopId, ApiCallback<MaxResponse<WaimaiProductCategory>> callback) {
        api.getWaimaiAllProducts(shopId).enqueue(toCallback(callback));
    }

    /** One page of the reviews of a shop's orders, newest first. */
    public void getShopComments(String shopId, int skip, int limit, ApiCallback<MaxResponse<Comment>> callback) {
        api.getShopCommentList(skip, limit, "-createdAt", where("mallId", shopId)).enqueue(toCallback(callback));
    }

    /** A shop's vouchers (findMsg) and its special offers. */
    public void getShopActiveContent(String shopId, ApiCallback<ShopActiveContent> callback) {
        api.getShopActiveContent(shopId).enqueue(toCallback(callback));
    }

    /** The special offers of the given shops, one MallActive per shop (same endpoint as getPromotionsForCart). */
    public void getMallActives(List<String> mallIds, ApiCallback<List<MallActive>> callback) {
        JsonArray ids = new JsonArray();
        for (String id : mallIds) {
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.add("mallIds", ids);
        api.getPromotionsForCart(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(toCallback(callback));
    }

    public void getDeliveryPoint(String pointId, ApiCallback<DeliveryPoint> callback) {
        api.getDeliveryPointDetailById(pointId).enqueue(toCallback(callback));
    }

    /** The platform invoice setting. */
    public void getReceiptSetting(ApiCallback<Receipt> callback) {
        api.getReceipt().enqueue(toCallback(callback));
    }

    public void getReceiptConfig(ApiCallback<Receipt> callback) {
        getReceiptSetting(callback);
    }

    /** The address of a fresh-goods storage point, as the member's delivery address. */
    public void getStorageAddress(String memberId, String storageId, ApiCallback<Address> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("memberId", memberId);
        body.addProperty("storageId", storageId);
        api.getAddressByStorageId(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(toCallback(callback));
    }

    /** The fee of the fee items (one per shop and freight group) before ordering. */
    public void getOrderFee(String memberId, List<ReqOrderFee> fees, ApiCallback<OrderFee> callback) {
        api.calOrderFee(memberId, fees).enqueue(toCallback(callback));
    }

    public void submitOrder(String memberId, Order order, ApiCallback<Order> callback) {
        api.postOrder(memberId, order).enqueue(toCallback(callback));
    }

    public void createOrder(String memberId, Order order, ApiCallback<Order> callback) {
        submitOrder(memberId, order, callback);
    }

    public void submitGroupOrder(String memberId, Order order, ApiCallback<Order> callback) {
        api.postGroupOrder(memberId, order).enqueue(toCallback(callback));
    }

    public void submitSupplyChainOrder(String memberId, Order order, ApiCallback<Order> callback) {
        api.postSupplyChainOrder(memberId, order).enqueue(toCallback(callback));
    }

    /** The member's vouchers that the given order lines of a shop can use, one page. */
    public void getMemberVouchers(List<ReqOrderFee.Item> items, String mallId, int skip, int limit, String order,
                                  ApiCallback<MaxResponse<MemberVoucher>> callback) {
        JsonObject body = new JsonObject();
        body.add("items", new Gson().toJsonTree(items));
        body.addProperty("mallId", mallId);
        body.addProperty("skip", skip);
        body.addProperty("limit", limit);
        body.addProperty("order", order);
        api.getVoucherListForPay(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(toCallback(callback));
    }

    /** State of the smart cabinet that holds an order's goods. */
    public void getShelfStatus(String billNum, ApiCallback<ShelfStatus> callback) {
        api.getShelfStatusByBillNum(billNum).enqueue(toCallback(callback));
    }

    /** Opens the order's cabinet from afar. */
    public void openShelf(String billNum, ApiCallback<ShelfOpenResult> callback) {
        api.openShelfFarAway(billNum).enqueue(toCallback(callback));
    }

    /**
     * A product of the mall with its shop (mall), specs and prices.
     */
    public void getProduct(String productId, ApiCallback<Product> callback) {
        api.getProduct(productId).enqueue(toCallback(callback));
    }

    public void loadProduct(String productId, ApiCallback<Product> callback) {
        getProduct(productId, callback);
    }

    /**
     * The giveaway steps the given lines of a mall's products reach.
     */
    public void getGifts(String mallId, List<ProductCalcData> lines, ApiCallback<List<Gift>> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(lines));
        api.getGiftProductsByProductDetail(mallId, body).enqueue(toCallback(callback));
    }

    public void calculateGifts(String mallId, List<ProductCalcData> lines, ApiCallback<List<Gift>> callback) {
        getGifts(mallId, lines, callback);
    }

    /**
     * The member levels with the price each pays for a product.
     */
    public void getMemberLevels(String productId, int limit, int skip, ApiCallback<MaxResponse<MemberLevel>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("skip", skip);
        api.getMemberPriceListByProductId(productId, params).enqueue(toCallback(callback));
    }

    /**
     * The open group purchases of a product, newest first.
     */
    public void getProductGroupPurchases(String productId, ApiCallback<MaxResponse<GroupPurchase>> callback) {
        api.getGroupInfo(productId, 100, "-createdAt").enqueue(toCallback(callback));
    }

    /** One group purchase of a product, with its members. */
    public void getGroupPurchase(int productId, int groupId, ApiCallback<GroupPurchase> callback) {
        api.getGroupPurchase(productId, groupId).enqueue(toCallback(callback));
    }

    /**
     * The freight of the given items to a zone (by the shop's freight template).
     */
    public void calcFreight(FreightPost post, ApiCallback<ResponseBody> callback) {
        api.calcFee(post).enqueue(toCallback(callback));
    }

    /**
     * The vouchers a member may claim for a product.
     */
    public void getProductVouchers(String productId, int skip, int limit, String order, ApiCallback<MaxResponse<Voucher>> callback) {
        api.getProductVoucherList(productId, skip, limit, "{}", order).enqueue(toCallback(callback));
    }

    /** One page of the vouchers of a platform category (the voucher center). */
    public void getCategoryVouchers(String categoryId, int skip, int limit, String order, ApiCallback<MaxResponse<Voucher>> callback) {
        api.getMallVoucherListByCategory(categoryId, skip, limit, where(), order).enqueue(toCallback(callback));
    }

    public void getProductPromotions(String productId, ApiCallback<List<Promotion>> callback) {
        api.getPromotionByProductId(productId).enqueue(toCallback(callback));
    }

    /**
     * Adds a favorite (post.type: 4 a mall product) for a member.
     */
    public void addFavorite(String memberId, FavorPost post, ApiCallback<FavorAddResponse> callback) {
        api.addFavor(post, memberId).enqueue(toCallback(callback));
    }

    public void addFavor(String memberId, FavorPost post, ApiCallback<FavorAddResponse> callback) {
        addFavorite(memberId, post, callback);
    }

    public void removeFavorite(String memberId, String favorId, ApiCallback<ResponseBody> callback) {
        api.deleteFavor(memberId, favorId).enqueue(toCallback(callback));
    }

    public void removeFavor(String memberId, String favorId, ApiCallback<ResponseBody> callback) {
        removeFavorite(memberId, favorId, callback);
    }

    /**
     * The member's favorites of one product (none when it is not a favorite).
     */
    public void queryFavorList(String memberId, String productId, ApiCallback<FavorList> callback) {
        api.getFavors(memberId, "{\"favorObjectId\":" + productId + "}").enqueue(toCallback(callback));
    }

    public void getFavorState(String memberId, String productId, ApiCallback<FavorList> callback) {
        queryFavorList(memberId, productId, callback);
    }

    /**
     * Asks to be told when a flash sale of the product starts.
     */
    public void signUpPanic(String productId, ApiCallback<ResponseBody> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("productId", productId);
        api.panicSignUp(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(toCallback(callback));
    }

    public void checkPanicSignUp(String productId, ApiCallback<ResponseBody> callback) {
        api.isPanicSignUp(productId).enqueue(toCallback(callback));
    }
    public void getReceiptTypes(ApiCallback<Receipt> callback) {
        getReceiptSetting(callback);
    }

    /** The fixed home page of the mall (or of one zone): banners, quick menu, product areas. */
    public void loadHomeArea(String zoneCode, ApiCallback<HomeArea> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getProductHomeArea(zoneCode, String.valueOf(location.latitude), String.valueOf(location.longitude), true)
                .enqueue(toCallback(callback));
    }

    /** The label (brand) area of the home page. */
    public void loadLabelArea(String zoneCode, ApiCallback<LabelArea> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getProductBrandArea(zoneCode, String.valueOf(location.latitude), String.valueOf(location.longitude))
                .enqueue(toCallback(callback));
    }

    /** One page of the products of the home area areaName. */
    public void loadProductArea(String areaName, int skip, int limit, ApiCallback<ProductArea> callback) {
        loadAreaProducts(areaName, CommonLibApp.getInstance().getLocation(), skip, limit, callback);
    }

    /** The delivery areas around a point, or of the district adCode. */
    public void loadGeoAreas(double lat, double lng, String adCode, ApiCallback<MaxResponse<GeoArea>> callback) {
        api.getGeoAreaList(lat, lng, adCode, where()).enqueue(toCallback(callback));
    }

    /** The community pick-up points of the home page, nearest first, filtered by where. */
    public void loadDeliveryPoints(int skip, int limit, String where, ApiCallback<MaxResponse<DeliveryPoint>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getDeliveryPoints(CommonLibApp.getInstance().getZoneIdOrFallback(), String.valueOf(location.latitude),
                String.valueOf(location.longitude), skip, limit, TextUtils.isEmpty(where) ? where() : where)
                .enqueue(toCallback(callback));
    }

    /** One page of the products whose title holds keyword, of one shop when mallId is set. */
    public void searchProducts(String keyword, String mallId, int skip, int limit,
                               ApiCallback<MaxResponse<Product>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        JsonObject like = new JsonObject();
        like.addProperty("$like", keyword);
        api.searchProductList(location.latitude, location.longitude, where("title", like, "mallId", mallId), skip, limit,
                "-saleCount").enqueue(toCallback(callback));
    }

    /** The signed-in member's order status change (see the overload with the member id). */
    public void updateOrderStatus(String orderId, int status, ApiCallback<ResponseBody> callback) {
        updateOrderStatus(UserManager.getInstance().getMemberId(CommonLibApp.getInstance()), orderId, status, callback);
    }

    /** The order's custom fields (customFields) as the member changed them. */
    public void saveOrderCustomFields(Order order, ApiCallback<ResponseBody> callback) {
        api.updateCustomAttr(order).enqueue(toCallback(callback));
    }

    /** Recommendations under a finished order: a page of the home area's products. */
    public void loadOrderProducts(String areaName, int skip, int limit, ApiCallback<ProductArea> callback) {
        getProductArea(areaName, skip, limit, callback);
    }

    /** The WeChat live/group code the shop set up for an order. */
    public void loadWechatQrCode(String orderId, ApiCallback<Wechat> callback) {
        api.getWechatLiveCode(orderId).enqueue(toCallback(callback));
    }

    /** An after-sale (refund or return) request for a mall order. */
    public void submitRefundRequest(RequestBody body, ApiCallback<SaleServiceProgress> callback) {
        api.postSaleServiceForBBC(body).enqueue(toCallback(callback));
    }

    /** An after-sale request for a supply-chain (takeaway) order. */
    public void submitServiceRefundMall(RequestBody body, ApiCallback<ResponseBody> callback) {
        api.postSaleServiceForSupplyChain(body).enqueue(toCallback(callback));
    }

    /** The status history of an order. */
    public void getOrderTrace(String memberId, String orderId, ApiCallback<OrderTrace> callback) {
        api.getOrderTrace(memberId, orderId).enqueue(toCallback(callback));
    }

    /** The member's remark on one line of his order. */
    public void updateItemRemark(String memberId, String orderId, String itemId, String remark, ApiCallback<ResponseBody> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("remark", remark);
        api.updateOrderItemRemark(memberId, orderId, itemId,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).enqueue(toCallback(callback));
    }

    /** Reviews of the products of an order. */
    public void postComments(List<Comment> comments, ApiCallback<ResponseBody> callback) {
        api.postComment(comments).enqueue(toCallback(callback));
    }

    /** Reviews of an order's products together with the review of its rider. */
    public void postComment(MallCommentPost post, ApiCallback<ResponseBody> callback) {
        api.postComment(post).enqueue(toCallback(callback));
    }

    /** Buys a paid-knowledge product (same endpoint as submitOrder, with a KnowledgeOrder body). */
    public void submitKnowledgeOrder(String memberId, KnowledgeOrder order, ApiCallback<Order> callback) {
        api.postKnowLedgeProductOrder(memberId, order).enqueue(toCallback(callback));
    }

    /** One chapter of a paid-knowledge product, with its text or audio. */
    public void getChapter(String chapterId, ApiCallback<Chapter> callback) {
        api.getChapter(chapterId).enqueue(toCallback(callback));
    }

    /** The chapters of a paid-knowledge product, in their order. */
    public void findChapters(String productId, ApiCallback<ProductChapters> callback) {
        api.findChapters(productId, 0, 1000, "{}").enqueue(toCallback(callback));
    }

    /** A product's freight template (its delivery modes). */
    public void getFreight(String freightId, ApiCallback<Freight> callback) {
        api.getFreightTemplate(freightId).enqueue(toCallback(callback));
    }

    /** Pays the balance of a pre-sale order whose deposit is paid (mallOrders/payFinalPayment). */
    public void updateOrder(String memberId, Order order, ApiCallback<Order> callback) {
        api.postFinalOrder(memberId, order).enqueue(toCallback(callback));
    }

    /** The pick-up points of a shop, nearest to (lat, lng) first; keyword filters them by name. */
    public void loadDeliveryPoints(String mallId, int skip, int limit, String addressId, String keyword, double lat, double lng,
                                   ApiCallback<MaxResponse<DeliveryPoint>> callback) {
        JsonObject like = null;
        if (!TextUtils.isEmpty(keyword)) {
            like = new JsonObject();
            like.addProperty("$like", keyword);
        }
        api.getDeliveryPointList(lat, lng, skip, limit, where("mallId", mallId, "name", like)).enqueue(toCallback(callback));
    }

    /** The delivery area that holds the given point or district, from mall/areaManage/client/getOne. */
    public void loadGeoArea(double lat, double lng, String zoneCode, ApiCallback<GeoArea> callback) {
        api.getGeoArea(lat, lng, zoneCode).enqueue(toCallback(callback));
    }

    /** The recommended shops of the home page (home_mall); sortType 0 the platform's order, 1 nearest, 2 most popular. */
    public void getMallArea(boolean homePage, int sortType, ApiCallback<MallArea> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getShopArea(CommonLibApp.getInstance().getZoneIdOrFallback(), location.latitude, location.longitude, 0, 100,
                sortType, homePage).enqueue(toCallback(callback));
    }

    /** The recommended reservation shops. */
    public void getReserveArea(ApiCallback<ReserveArea> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getReserveShopArea(CommonLibApp.getInstance().getZoneIdOrFallback(), location.latitude, location.longitude, 0, 100)
                .enqueue(toCallback(callback));
    }

    /** One page of the items of a mall reservation area (index as the home page numbers it). */
    public void fetchAreas(int index, String zoneCodeId, int skip, int limit, ApiCallback<ReserveArea> callback) {
        api.getReserveAreaByIndex(index, zoneCodeId, skip, limit).enqueue(toCallback(callback));
    }

    /** One page of the recommended reservation items shown under the reservation search. */
    public void searchAreas(int index, String zoneCodeId, int skip, int limit, double lat, double lon, ApiCallback<ReserveArea> callback) {
        api.getReserveAreaByRecommend(index, zoneCodeId, skip, limit, lat, lon).enqueue(toCallback(callback));
    }

    /** One page of the mall's reservation items (of a category, when not null). */
    public void searchItems(String categoryId, String zoneCodeId, int skip, int limit, String order, double lat, double lon,
                            ApiCallback<MaxResponse<ReserveItem>> callback) {
        String where = categoryId == null ? null : Uri.encode("{\"categoryId\":\"" + categoryId + "\"}");
        api.getReservesByTag(zoneCodeId, skip, limit, lat, lon, where, order).enqueue(toCallback(callback));
    }

    // Payments to a shop's cashier (mall/cashier): the member's list, one order, cancel, delete.

    /** One page of the member's shop payments; where arrives encoded. */
    public void getCashierOrders(String memberId, int limit, String order, int skip, String where, ApiCallback<CashierListInfo> callback) {
        api.getCashierOrder(memberId, limit, order, skip, where).enqueue(toCallback(callback));
    }

    public void getCashierOrder(String id, ApiCallback<CashierCreateInfo> callback) {
        api.getCashierOrderByID(id).enqueue(toCallback(callback));
    }

    public void cancelCashierOrder(String id, ApiCallback<ResponseBody> callback) {
        api.cancelCashierOrder(id).enqueue(toCallback(callback));
    }

    public void deleteCashierOrder(String id, ApiCallback<ResponseBody> callback) {
        api.deleteCashierOrder(id).enqueue(toCallback(callback));
    }

    /** One page of the platform's top product categories, in their order. */
    public void loadProductTypes(int skip, int limit, ApiCallback<MaxResponse<ProductType>> callback) {
        api.getPlatCategoryList(skip, limit, false, where(), "seq").enqueue(toCallback(callback));
    }

    /** As loadProductTypes, with each category's sub-categories and banners (category style 4). */
    public void loadProductTypesV2(int skip, int limit, ApiCallback<MaxResponse<ProductType>> callback) {
        api.getCategoryStyle4List(skip, limit, where(), "seq").enqueue(toCallback(callback));
    }

    public void getProductTypes(int skip, int limit, ApiCallback<MaxResponse<ProductType>> callback) {
        loadProductTypes(skip, limit, callback);
    }

    /** A platform category with its second-level categories (getSecondary) and theirs. */
    public void getSecondaryCategories(String categoryId, ApiCallback<SecondCategory> callback) {
        api.getSecondaryAndThird(categoryId, CommonLibApp.getInstance().getZoneId()).enqueue(toCallback(callback));
    }

    /** A brand (label area) of the home page. */
    public void getBrand(String brandId, ApiCallback<Brand> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getBrand(brandId, String.valueOf(location.latitude), String.valueOf(location.longitude)).enqueue(toCallback(callback));
    }

    /** A brand as the given zone's home page shows it. */
    public void getBrandInZone(String brandId, String zoneId, ApiCallback<Brand> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getBrandZone(brandId, zoneId, String.valueOf(location.latitude), String.valueOf(location.longitude))
                .enqueue(toCallback(callback));
    }

    /** One page of a brand's products. */
    public void getBrandProducts(String brandId, String zoneId, int skip, int limit, String order,
                                 ApiCallback<MaxResponse<Product>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getBrandProductList(brandId, zoneId, String.valueOf(location.latitude), String.valueOf(location.longitude),
                where(), skip, limit, order).enqueue(toCallback(callback));
    }

    /** One page of the products of a serial number (a product and its variants). */
    public void getProductsBySerialNum(String serialNum, int skip, int limit, String order,
                                       ApiCallback<MaxResponse<Product>> callback) {
        api.getProductListForSerialNum(where("serialNum", serialNum), skip, limit, order).enqueue(toCallback(callback));
    }

    /** The platform's flash-sale periods in the zone, in time order. */
    public void getPanicPeriods(String zoneId, ApiCallback<MaxResponse<PanicPeriod>> callback) {
        api.getPanicPeriodList(0, 100, "start", zoneId).enqueue(toCallback(callback));
    }

    /** One page of the products of a platform flash-sale period starting at start. */
    public void getPanicProducts(int periodId, long start, int skip, int limit, String order, String zoneId,
                                 ApiCallback<MaxResponse<Product>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getPanicPeriodProductList(periodId, start, String.valueOf(location.latitude), String.valueOf(location.longitude),
                skip, limit, order, zoneId).enqueue(toCallback(callback));
    }

    /** A shop's flash-sale periods. */
    public void getMallPanicPeriods(String mallId, ApiCallback<MaxResponse<PanicPeriod>> callback) {
        api.findPeriodForClient(mallId).enqueue(toCallback(callback));
    }

    /**
     * One page of the products of a shop's flash-sale area (managementId) in the period starting at
     * start; order and keyword are not sent by this endpoint.
     */
    public void getMallPanicProducts(int managementId, String mallId, int skip, int limit, String order, String keyword,
                                     int periodId, long start, ApiCallback<MaxResponse<Product>> callback) {
        api.findByRecommendArea(mallId, managementId, skip, limit, periodId, start).enqueue(toCallback(callback));
    }

    /** One page of a platform category's second-level categories, each with up to productNum products. */
    public void getSecondCategories(int categoryId, int skip, int limit, int productNum, String order,
                                    ApiCallback<MaxResponse<SecondCategory>> callback) {
        api.getPlatSecondCategoryList(categoryId, CommonLibApp.getInstance().getZoneId(), where(), skip, limit, productNum, order)
                .enqueue(toCallback(callback));
    }

    /** The sub-categories of a category, as product types. */
    public void getProductType(String typeId, ApiCallback<MaxResponse<ProductType>> callback) {
        api.getProductTypesByTypeId(typeId, "seq", where()).enqueue(toCallback(callback));
    }

    /** One page of a platform category's products (with its sub-categories') in the zone. */
    public void getCategoryProducts(int categoryId, String zoneId, int skip, int limit, String order,
                                    ApiCallback<MaxResponse<Product>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getPlatProductListByCategoryId(categoryId, null, zoneId, location.latitude, location.longitude, where(),
                skip, limit, order).enqueue(toCallback(callback));
    }

    /** The banners of a platform category (a plain list). */
    public void getBanners(String catalogId, ApiCallback<List<com.ixdelin.mobile.module.common.models.NewBanner>> callback) {
        api.getCatalogBannerList(catalogId).enqueue(toCallback(callback));
    }

    /** One page of the member's balance changes, newest first; where selects the shop (mallId). */
    public void getMallBalanceDetails(String memberId, int skip, int limit, org.json.JSONObject where,
                                      ApiCallback<MaxResponse<com.ixdelin.mobile.module.business.models.BalanceDetail>> callback) {
        api.getBalanceDetail(memberId, skip, limit, android.net.Uri.encode(where.toString()), "-createdAt").enqueue(toCallback(callback));
    }
}
