package com.ixdelin.mobile.module.common.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base class of the API managers. It turns Retrofit results into ApiCallback calls: a 2xx answer
 * hands its parsed body to onSuccess; any other answer, or a failed call, reaches onFail. For an
 * HTTP error the Throwable's message is the error body as sent, e.g.
 * {"errorCode":90100,"errorMessage":"..."}, so callers can read it with new JSONObject(getMessage()).
 */
public class ApiCallbacks {

    /**
     * Result of one request. Both methods run on the main thread.
     */
    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onFail(Throwable error);
    }

    protected <T> void handleResponse(final Response<T> response, final ApiCallback<? super T> callback) {
        if (callback == null || onMainThread(() -> handleResponse(response, callback))) {
            return;
        }
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            callback.onFail(new Exception(readError(response)));
        }
    }

    protected <T> void handleError(final Throwable t, final ApiCallback<? super T> callback) {
        if (callback != null && !onMainThread(() -> handleError(t, callback))) {
            callback.onFail(t);
        }
    }

    protected <T> Callback<T> toCallback(final ApiCallback<? super T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                handleError(t, callback);
            }
        };
    }

    /**
     * Off the main thread (a host whose Retrofit has no main-thread executor), posts the delivery
     * to the main thread and answers true; on it, answers false.
     */
    private static boolean onMainThread(Runnable delivery) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(delivery);
        return true;
    }

    /**
     * The error body as text; an empty or unreadable body gives "HTTP <code>".
     */
    private static String readError(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                String body = response.errorBody().string();
                if (body.length() > 0) {
                    return body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "HTTP " + response.code();
    }
}
