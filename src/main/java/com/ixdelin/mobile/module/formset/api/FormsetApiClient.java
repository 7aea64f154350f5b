/*
 * Creates a singleton on first use that obtains the FormsetApi service from CommonLibApp once. It
 * exposes each endpoint as an enqueued asynchronous call, and the inherited toCallback adapts the
 * caller's ApiCallback so results arrive through onSuccess or onFail.
 */
package com.ixdelin.mobile.module.formset.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import okhttp3.ResponseBody;

public class FormsetApiClient extends ApiCallbacks {
    private FormsetApi formsetApi;
    private static FormsetApiClient instance;

    private FormsetApiClient() {
        formsetApi = CommonLibApp.getInstance().getApiService(FormsetApi.class);
    }

    /**
     * The null check is not synchronized, so a single instance holds only while every caller is on
     * one thread.
     */
    public static FormsetApiClient getInstance() {
        if (instance == null) {
            instance = new FormsetApiClient();
        }
        return instance;
    }

    public void getFormsetList(int skip, int limit, String order, String where, ApiCallback<MaxResponse<FormsetInfo>> callback) {
        formsetApi.getFormsetList(skip, limit, order, where).enqueue(toCallback(callback));
    }

    public void getFormDetail(String module, ApiCallback<ResponseBody> callback) {
        formsetApi.getFormDetail(module).enqueue(toCallback(callback));
    }

}
