package com.ixdelin.mobile.module.reverse.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Singleton facade over ReserveApi for the reservation screens. Each method builds its request
 * and enqueues it; results reach the ApiCallback through toCallback.
 */
public class ReserveApiManager extends ApiCallbacks {
    private static ReserveApiManager instance;
    private final ReserveApi api;
    /** The reservation settings of the shop last loaded by loadReserveInfo. */
    private ReserveItem reserveInfo;

    private ReserveApiManager() {
        api = CommonLibApp.getInstance().getApiService(ReserveApi.class);
    }

    public static synchronized ReserveApiManager getInstance() {
        if (instance == null) {
            instance = new ReserveApiManager();
        }
        return instance;
    }

    /** Loads and keeps the shop's reservation settings (the booking screens read them). */
    public void loadReserveInfo(String mallId) {
        api.getReserveForBBC(mallId).enqueue(toCallback(new ApiCallback<ReserveItem>() {
            @Override
            public void onSuccess(ReserveItem result) {
                reserveInfo = result;
            }

            @Override
            public void onFail(Throwable error) {
                reserveInfo = null;
            }
        }));
    }

    /** One page of a shop's reservation items, nearest first. */
    public void getMallReserves(String mallId, int skip, int limit, ApiCallback<MaxResponse<ReserveItem>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getReservesForBBC(mallId, CommonLibApp.getInstance().getZoneIdOrFallback(), String.valueOf(skip), String.valueOf(limit),
                null, location.latitude, location.longitude, null).enqueue(toCallback(callback));
    }

    /** One mall reservation item with its description. */
    public void loadReserve(String id, ApiCallback<ReserveItem> callback) {
        api.getReserveForBBC(id).enqueue(toCallback(callback));
    }

    /** One page of the reservation items of a shop's category, nearest first. */
    public void getCategoryReserves(String mallId, String categoryId, int skip, int limit, ApiCallback<MaxResponse<ReserveItem>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        api.getReservesCategoryListForBBC(mallId, categoryId, CommonLibApp.getInstance().getZoneIdOrFallback(), String.valueOf(skip),
                String.valueOf(limit), null, location.latitude, location.longitude, null).enqueue(toCallback(callback));
    }

    /** One page of the reservation module's own items (of a category, when not null). */
    public void getReserves(String categoryId, int skip, int limit, ApiCallback<MaxResponse<ReserveItem>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        (categoryId == null ? api.getReserves(String.valueOf(skip), String.valueOf(limit), null, location.latitude, location.longitude, null)
                : api.getReservesCategoryList(categoryId, String.valueOf(skip), String.valueOf(limit), null, location.latitude, location.longitude, null))
                .enqueue(toCallback(callback));
    }

    /** One page of the reservation items of a shop home area (and label, when not null). */
    public void findByRecommendArea(String mallId, int managementId, Integer labelId, int skip, int limit, ApiCallback<MaxResponse<ReserveItem>> callback) {
        api.findByRecommendArea(mallId, managementId, skip, limit, labelId).enqueue(toCallback(callback));
    }

    /** One page of the reservation items of a store (and category, when not null), in the given order. */
    public void fetchItems(String storeId, int limit, int skip, String categoryId, String order, ApiCallback<MaxResponse<ReserveItem>> callback) {
        LatLng location = CommonLibApp.getInstance().getLocation();
        String where = "{\"storeId\":\"" + storeId + "\"" + (categoryId == null ? "" : ",\"categoryId\":\"" + categoryId + "\"") + "}";
        api.getReserves(String.valueOf(skip), String.valueOf(limit), order, location.latitude, location.longitude,
                android.net.Uri.encode(where)).enqueue(toCallback(callback));
    }

    /** The open stores where reservation items are served. */
    public void getStores(ApiCallback<MaxResponse<ReserveStore>> callback) {
        api.getStoreList("%7B%22status%22%3A1%7D", null).enqueue(toCallback(callback));
    }

    public ReserveItem getReserveInfo() {
        return reserveInfo;
    }

    /** Books a mall reservation item. */
    public void createOrder(ReserveOrder order, ApiCallback<ReserveOrder> callback) {
        api.createOrderForBBC(order).enqueue(toCallback(callback));
    }

    /** One page of the member's mall bookings; where arrives encoded. */
    public void getReserveOrderList(int skip, int limit, String where, ApiCallback<ReserveOrderList> callback) {
        api.getReserveOrderForBBC(skip, limit, where, "-createdAt").enqueue(toCallback(callback));
    }

    /** One page of the reviews of a mall reservation item, newest first; type picks all (0) or one kind. */
    public void getComments(String reserveId, int type, int skip, int limit, ApiCallback<MaxResponse<Comment>> callback) {
        api.getCommentListForBBC(reserveId, type, null, skip, limit, "-createdAt").enqueue(toCallback(callback));
    }

    /** The fee of a mall booking as the booking screen built it (gift cards, voucher, balance, date). */
    public void calcReserveFee(org.json.JSONObject request, ApiCallback<ReserveOrderCalFee> callback) {
        api.calcMallReserveOrderFee(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), request.toString()))
                .enqueue(toCallback(callback));
    }

    /** One of the member's mall bookings. */
    public void loadOrderDetail(String id, ApiCallback<ReserveOrder> callback) {
        api.fitchReserveOrderForBBC(id).enqueue(toCallback(callback));
    }

    /** Reviews of the booked items. */
    public void submitProductComments(List<Comment> comments, ApiCallback<ResponseBody> callback) {
        api.postCommentForBBC(comments).enqueue(toCallback(callback));
    }

    /** A review of the booked item together with one of the staff member who served it. */
    public void submitWaiterComment(WaiterAndReserveComment comment, ApiCallback<ResponseBody> callback) {
        api.postWaiterAndCommentForBBC(comment).enqueue(toCallback(callback));
    }

    public void cancelReserveOrder(String id, ApiCallback<ResponseBody> callback) {
        api.cancelReserveOrderForBBC(id).enqueue(toCallback(callback));
    }
}
