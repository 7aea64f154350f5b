/*
 * Wraps SupportApi calls so callers get results through ResultCallback instead of Retrofit types.
 * Each public method enqueues an asynchronous call and routes both outcomes into handleResponse or
 * handleFailure, which log and then call onSuccess or onError once. The service is obtained a
 * single time from CommonLibApp when the lazily created singleton is built.
 */
package com.ixdelin.mobile.module.support.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.support.activities.SupportActivity;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportApiClient {
    private static SupportApiClient instance;
    private SupportApi api;

    /**
     * Creates the instance on the first call; the constructor needs CommonLibApp.getInstance() to
     * return an app that is already set up.
     */
    public static SupportApiClient getInstance() {
        if (instance == null) {
            instance = new SupportApiClient();
        }
        return instance;
    }

    private SupportApiClient() {
        api = CommonLibApp.getInstance().getApiService(SupportApi.class);
    }

    /**
     * Only a 2xx response with a non-null body counts as success. Anything else becomes an error
     * whose message holds the code and error body, e.g. " error code : 404 error body : ...". If
     * reading the error body throws, for example when it is null, errorString stays null and
     * onError gets a Throwable with a null message.
     */
    private <T> void handleResponse(Response<T> response, ResultCallback<T> callback) {
        if (response.isSuccessful() && response.body() != null) {
            ToastUtils2.log("response body : " + response.body());
            callback.onSuccess(response.body());
        } else {
            String errorString = null;
            try {
                errorString = " error code : " + response.code() + " error body : " + response.errorBody().string() + " response body : " + response.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtils2.log(errorString);
            callback.onError(new Throwable(errorString));
        }
    }

    /**
     * Network or conversion failures are passed on unchanged after their message is logged.
     */
    private <T> void handleFailure(Throwable throwable, ResultCallback<T> callback) {
        ToastUtils2.log("response failure : " + throwable.getMessage());
        callback.onError(throwable);
    }

    /**
     * Detail lookups come in plain and ForBBC forms that differ only in the endpoint called.
     */
    public void fetchCustomerService(String customerServiceId, final ResultCallback<CustomerService> callback) {
        final Call<CustomerService> call = api.getCustomerService(customerServiceId);
        call.enqueue(new Callback<CustomerService>() {
            @Override
            public void onResponse(Call<CustomerService> call, Response<CustomerService> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CustomerService> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void fetchCustomerServiceForBBC(String customerServiceId, final ResultCallback<CustomerService> callback) {
        final Call<CustomerService> call = api.getCustomerServiceForBBC(customerServiceId);
        call.enqueue(new Callback<CustomerService>() {
            @Override
            public void onResponse(Call<CustomerService> call, Response<CustomerService> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CustomerService> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * A non-empty mallId selects the mall list endpoint filtered by a JSON where clause; otherwise
     * the unfiltered list is fetched. Both sort with the literal "+order".
     */
    public void fetchCustomerServiceList(int skip, int limit, String mallId, final ResultCallback<CustomerServiceList> callback) {
        if (!TextUtils.isEmpty(mallId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The filter value comes from the static SupportActivity.mallId, not the mallId
                // argument; the argument only chooses the branch.
                jsonObject.put("mallId", SupportActivity.mallId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Percent-encodes the JSON but keeps ':' literal, e.g. {"mallId":"m1"} becomes
            // %7B%22mallId%22:%22m1%22%7D, matching the encoded where parameter.
            final String where = Uri.encode(jsonObject.toString(), ":");
            final Call<CustomerServiceList> call = api.getCustomerServiceListForBBC(skip, limit, where, "+order");
            call.enqueue(new Callback<CustomerServiceList>() {
                @Override
                public void onResponse(Call<CustomerServiceList> call, Response<CustomerServiceList> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<CustomerServiceList> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        } else {
            final Call<CustomerServiceList> call = api.getCustomerServiceList(skip, limit, "+order");
            call.enqueue(new Callback<CustomerServiceList>() {
                @Override
                public void onResponse(Call<CustomerServiceList> call, Response<CustomerServiceList> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<CustomerServiceList> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        }
    }

    /**
     * isChannelOpen true posts the record to the mall_ session endpoint and false posts it to the
     * plain one; both deliver the raw ResponseBody.
     */
    public void openSession(ChatRecord record, boolean isChannelOpen, final ResultCallback<ResponseBody> callback) {
        if (isChannelOpen) {
            final Call<ResponseBody> call = api.openSessionForBBC(record);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        } else {
            final Call<ResponseBody> call = api.openSession(record);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        }
    }

    /**
     * The raw body is passed on unread, so the callback parses it; SupportFragment reads it as
     * JSON.
     */
    public void fetchMallInfo(String mallId, final ResultCallback<ResponseBody> callback) {
        final Call<ResponseBody> call = api.getMallInfo(mallId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Receives either onSuccess with a non-null body or onError with the failure or a built
     * message.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onError(Throwable throwable);
    }
}
