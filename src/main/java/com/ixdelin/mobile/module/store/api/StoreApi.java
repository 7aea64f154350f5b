/*
 * Declares the Retrofit endpoints for stores and store categories; each returns a Call that
 * StoreRepository enqueues.
 */
package com.ixdelin.mobile.module.store.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoreApi {

    /**
     * where is sent as is (encoded = true), so callers must percent-encode it; skip and limit page
     * the results.
     */
    @GET("stores")
    Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> getStoreList(
            @Query(value = "where", encoded = true) String where,
            @Query(value = "skip") int skip,
            @Query(value = "limit") int limit);

    /**
     * Returns a single store object, not a paged MaxResponse.
     */
    @GET("stores/client/{storeId}")
    Call<com.ixdelin.mobile.module.store.models.Store> getStore(@Path("storeId")String storeId);

    /**
     * Same where handling as getStoreList; order is passed through as a query value.
     */
    @GET("category2store")
    Call<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>> getStoresCategory(@Query(value = "where", encoded = true) String where,
                                                                                              @Query(value = "skip") int skip,
                                                                                              @Query(value = "limit") int limit,
                                                                                              @Query(value = "order") String order);

    /**
     * Lists the stores of one category, with the id placed in the path.
     */
    @GET("category2store/{categoryId}/stores")
    Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> getStoresCategoryList(@Path(value = "categoryId") String categoryId,
                                      @Query(value = "skip") int skip,
                                      @Query(value = "limit") int limit,
                                      @Query(value = "order") String order);

}
