package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import okhttp3.ResponseBody;

/**
 * Singleton facade over AccountService. Each method enqueues its request and returns at once; the
 * result reaches the ApiCallback through toCallback from ApiCallbacks.
 */
public class AccountApi extends ApiCallbacks {
    private static AccountApi instance;
    private AccountService api;

    /**
     * The service is resolved once from CommonLibApp, so the app instance must exist before the
     * first getInstance().
     */
    private AccountApi() {
        api = CommonLibApp.getInstance().getApiService(AccountService.class);
    }

    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Loads the law texts of the app; the caller reads the registerAgreement field.
     */
    public void loadRegisterAgreement(String appId, ApiCallback<ResponseBody> callback) {
        api.getLaw(appId).enqueue(toCallback(callback));
    }

    /**
     * Loads the share settings of the member card (title, icon, desc).
     */
    public void loadShareCard(ApiCallback<ResponseBody> callback) {
        api.getShareCard().enqueue(toCallback(callback));
    }
}
