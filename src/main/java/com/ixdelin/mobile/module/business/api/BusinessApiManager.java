package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

/**
 * Singleton facade over ProductApi for the mall screens. Each method builds its request and
 * enqueues it; results reach the ApiCallback through toCallback.
 */
public class BusinessApiManager extends ApiCallbacks {
    private static BusinessApiManager instance;
    private final ProductApi api;

    private BusinessApiManager() {
        api = CommonLibApp.getInstance().getApiService(ProductApi.class);
    }

    public static synchronized BusinessApiManager getInstance() {
        if (instance == null) {
            instance = new BusinessApiManager();
        }
        return instance;
    }
}
