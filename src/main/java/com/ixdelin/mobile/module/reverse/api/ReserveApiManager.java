package com.ixdelin.mobile.module.reverse.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;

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
            }
        }));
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

    public void cancelReserveOrder(String id, ApiCallback<ResponseBody> callback) {
        api.cancelReserveOrderForBBC(id).enqueue(toCallback(callback));
    }
}
