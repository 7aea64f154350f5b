/*
 * Retrofit service declaration for the support endpoints: mall info, customer service lists and
 * details, offline push, member queries and chat session records. The list, detail and session
 * calls each have a plain path and a mall_ path variant ending in ForBBC, and SupportApiClient
 * picks between them.
 */
package com.ixdelin.mobile.module.support.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;
import com.ixdelin.mobile.module.support.models.Member;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SupportApi {

    @GET("mall/client/{mallId}")
    Call<ResponseBody> getMallInfo(@Path("mallId") String mallId);

    @GET("help/cu_service_new")
    Call<CustomerServiceList> getCustomerServiceList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * where is sent with encoded = true, so the caller must percent-encode it; Retrofit inserts it
     * into the URL without encoding it again.
     */
    @GET("help/mall_cu_service_new")
    Call<CustomerServiceList> getCustomerServiceListForBBC(@Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    @GET("help/cu_service_new/{customerServiceId}")
    Call<CustomerService> getCustomerService(@Path("customerServiceId") String customerServiceId);

    @GET("help/mall_cu_service_new/{customerServiceId}")
    Call<CustomerService> getCustomerServiceForBBC(@Path("customerServiceId") String customerServiceId);

    @POST("marketing/push/msg/all")
    Call<ResponseBody> pushOffLineMsg(@Body RequestBody map);

    /**
     * Returns members wrapped in MaxResponse; where follows the same pre-encoded rule as the list
     * queries.
     */
    @GET("mems/{userId}/queryForOther")
    Call<MaxResponse<Member>> queryMembers(@Path("userId") String userId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit);

    @POST("help/cu_service_new/chatsRecord")
    Call<ResponseBody> openSession(@Body ChatRecord record);

    @POST("help/mall_cu_service_new/chatsRecord")
    Call<ResponseBody> openSessionForBBC(@Body ChatRecord record);
}
