/*
 * Wraps StoreApi calls for the store screens: each public method enqueues an asynchronous Retrofit
 * call and reports the outcome once through a ResultCallback, either onSuccess with the parsed
 * body or onError. Store lookups and the plain store list go through handleResponse, which also
 * rejects an empty body, while the two category calls check only the HTTP status. Transport
 * failures for all four go through handleFailure. The list queries build a JSON where filter and
 * percent-encode it before passing it to StoreApi.
 */
package com.ixdelin.mobile.module.store.api;

import android.net.Uri;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreRepository {
    /**
     * Created on the first getInstance call and reused afterwards; the StoreApi service is fetched
     * only in the constructor.
     */
    private static StoreRepository instance;
    private StoreApi storeApi;

    private StoreRepository() {
        storeApi = CommonLibApp.getInstance().getApiService(StoreApi.class);
    }

    public static StoreRepository getInstance() {
        if (instance == null) {
            instance = new StoreRepository();
        }
        return instance;
    }

    /**
     * A non-2xx status or a null body is an error; the message joins the status code, the error
     * body text and the body.
     */
    private <T> void handleResponse(Response<T> response, final ResultCallback<T> callback) {
        if (!response.isSuccessful() || response.body() == null) {
            String log = null;
            // If building the message throws, for example when errorBody() is null for a 2xx with
            // no body, the exception is printed and log stays null, so onError still runs but with
            // a null message.
            try {
                log = " error code : "
                        + response.code()
                        + " error body : "
                        + response.errorBody().string()
                        + " response body : "
                        + response.body()
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtils2.log(log);
            callback.onError(new Throwable(log));
            return;
        }

        callback.onSuccess(response.body());
    }

    /**
     * Reached when no HTTP response arrived at all, such as a network or conversion failure; the
     * Throwable goes to the callback unchanged.
     */
    private <T> void handleFailure(Throwable t, final ResultCallback<T> callback) {
        ToastUtils2.log("response failure : " + t.getMessage());
        callback.onError(t);
    }

    public void getStore(String storeId, final ResultCallback<com.ixdelin.mobile.module.store.models.Store> callback) {
        storeApi.getStore(storeId).enqueue(new Callback<com.ixdelin.mobile.module.store.models.Store>() {
            @Override
            public void onResponse(Call<com.ixdelin.mobile.module.store.models.Store> call, Response<com.ixdelin.mobile.module.store.models.Store> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<com.ixdelin.mobile.module.store.models.Store> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getStoreList(int skip, int limit, final ResultCallback<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> callback) {
        // Only stores with status 1 are requested.
        JSONObject where = new JSONObject();
        try {
            where.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uri.encode leaves ':' as is and escapes the rest, so {"status":1} is sent as
        // %7B%22status%22:1%7D.
        String encodedWhere = Uri.encode(where.toString(), ":");
        storeApi.getStoreList(encodedWhere, skip, limit).enqueue(new Callback<MaxResponse<com.ixdelin.mobile.module.store.models.Store>>() {
            @Override
            public void onResponse(Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> call, Response<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getStoresCategory(int skip, int limit, final ResultCallback<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>> callback) {
        // Only categories with valid 1 are requested, ordered by the seq field.
        JSONObject where = new JSONObject();
        try {
            where.put("valid", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodedWhere = Uri.encode(where.toString(), ":");
        storeApi.getStoresCategory(encodedWhere, skip, limit, "seq").enqueue(new Callback<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>>() {
            @Override
            public void onResponse(Call<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>> call, Response<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>> response) {
                // Unlike handleResponse, only the status is checked: a 2xx with no body reaches
                // onSuccess as null, and errors are not logged.
                if (!response.isSuccessful()) {
                    callback.onError(new Throwable("Request is not success"));
                    return;
                }
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<MaxResponse<com.ixdelin.mobile.module.store.models.StoreCategory>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getStoresCategoryList(String categoryId, int skip, int limit, final ResultCallback<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> callback) {
        // Paging is passed through; the order value "-createdAt" is fixed here, and the response
        // check matches getStoresCategory.
        storeApi.getStoresCategoryList(categoryId, skip, limit, "-createdAt").enqueue(new Callback<MaxResponse<com.ixdelin.mobile.module.store.models.Store>>() {
            @Override
            public void onResponse(Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> call, Response<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> response) {
                if (!response.isSuccessful()) {
                    callback.onError(new Throwable("Request is not success"));
                    return;
                }
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<MaxResponse<com.ixdelin.mobile.module.store.models.Store>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Each request calls exactly one of these two methods, once.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Throwable t);
    }
}
