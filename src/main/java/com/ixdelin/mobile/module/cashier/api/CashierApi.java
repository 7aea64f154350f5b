package com.ixdelin.mobile.module.cashier.api;

import com.ixdelin.mobile.module.cashier.models.FastCashierMoney;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网络请求管理
 */

public interface CashierApi {

    //查询收银台订单
    @GET("cashier/findByMemId")
    Call<CashierListInfo> getCashierOrder(@Query("memId") String memId, @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    //通过id查询单个收银台订单
    @GET("cashier/{id}")
    Call<CashierCreateInfo> getCashierOrderByID(@Path("id") String id);

    //取消订单
    @POST("cashier/cancel/{id}")
    Call<ResponseBody> cancelCashierOrder(@Path("id") String id);

    //删除订单
    @DELETE("cashier/{id}")
    Call<ResponseBody> deleteCashierOrder(@Path("id") String id);

    //获取快速收银金额
    @GET("cashier/shortcutLine/client")
    Call<MaxResponse<FastCashierMoney>> getFastCashierMoneyList(@Query("order") String order);

}
