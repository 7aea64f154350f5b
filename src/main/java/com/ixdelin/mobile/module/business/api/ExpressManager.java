/*
 * Sends parcel tracking lookups through a Retrofit service that the private constructor builds
 * once and getInstance hands out. queryExpressInfo enqueues the call asynchronously and folds
 * Retrofit's two outcomes into one ExpressCallback. A successful HTTP status yields the parsed
 * body. A non-success status, a network failure or a conversion failure yields an error.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.common.CommonLibApp;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Separate lazily built client for the parcel tracking query endpoint (the site named by the
 * express_query_url setting), with its own OkHttp client and Gson converter rather than the app's
 * shared service.
 */
public class ExpressManager {
    private static ExpressManager instance;
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private ExpressApi expressApi;

    private ExpressManager() {
        httpClient = new OkHttpClient();
        retrofit = new Retrofit.Builder()
                .baseUrl(CommonLibApp.getInstance().getString(R.string.express_query_url))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        expressApi = retrofit.create(ExpressApi.class);
    }

    /**
     * Creates the instance on the first call, and later calls reuse it, so the base URL is read
     * from resources only once.
     */
    public static ExpressManager getInstance() {
        if (instance == null) {
            instance = new ExpressManager();
        }
        return instance;
    }

    public void queryExpressInfo(String type, String postId, ExpressCallback<ExpressInfo> callback) {
        expressApi.queryExpress(type, postId).enqueue(new Callback<ExpressInfo>() {
            @Override
            public void onResponse(Call<ExpressInfo> call, Response<ExpressInfo> response) {
                // Any status outside 200–299 becomes a generic Throwable, so the caller sees
                // neither the status code nor the error body.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Throwable("Request not success"));
                }
            }

            @Override
            public void onFailure(Call<ExpressInfo> call, Throwable t) {
                // Retrofit reports network and response-conversion exceptions here, and they are
                // passed on unchanged.
                callback.onError(t);
            }
        });
    }

    public interface ExpressCallback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }
}
