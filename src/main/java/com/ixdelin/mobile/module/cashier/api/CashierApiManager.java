package com.ixdelin.mobile.module.cashier.api;

import com.ixdelin.mobile.module.cashier.models.FastCashierMoney;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import okhttp3.ResponseBody;

/**
 * 网络请求聚合.
 */
public class CashierApiManager extends ApiCallbacks {

    private CashierApi api;
    private static CashierApiManager instance;

    /**
     * 私有构造方法
     */
    private CashierApiManager() {
        // Depends on CommonLibApp.getInstance() being available when the manager is first
        // requested.
        api = CommonLibApp.getInstance().getApiService(CashierApi.class);
    }

    /**
     * 单例
     *
     * @return CashierApiManager实例
     */
    public static CashierApiManager getInstance() {
        // Created on first call and reused afterwards; there is no locking.
        if (instance == null) {
            instance = new CashierApiManager();
        }
        return instance;
    }

    /**
     * 删除订单
     *
     * @param orderId
     * @param callback
     */
    public void deleteOrder(String orderId, final ApiCallback<ResponseBody> callback) {
        // The response body is handed to the callback as-is.
        api.deleteCashierOrder(orderId).enqueue(toCallback(callback));
    }

    /**
     * 取消订单
     *
     * @param orderId
     * @param callback
     */
    public void cancelOrder(String orderId, final ApiCallback<ResponseBody> callback) {
        api.cancelCashierOrder(orderId).enqueue(toCallback(callback));
    }

    /**
     * 查询用户收银台订单
     *
     * @param memId    用户ID
     * @param pageSize 页面长度
     * @param order    排序
     * @param page     跳过条数
     * @param params   筛选条件
     * @param callback api请求回调
     */
    public void queryOrders(String memId, int pageSize, String order, int page, String params, ApiCallback<CashierListInfo> callback) {
        // page is sent as the skip parameter, so it is a record offset, not a page index. With
        // pageSize 10, the third page needs 20. params goes out as an encoded where value, so it
        // must already be URL-encoded.
        api.getCashierOrder(memId, pageSize, order, page, params).enqueue(toCallback(callback));
    }

    /**
     * 获取快速收银金额
     *
     * @param callback api请求回调
     */
    public void fetchFastCashierMoneyList(ApiCallback<MaxResponse<FastCashierMoney>> callback) {
        // The sort order is always "index".
        api.getFastCashierMoneyList("index").enqueue(toCallback(callback));
    }

}
