package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Copyright;

/**
 * The app's copyright setting (config/advanced/copyright), loaded once per run: the first ask
 * starts the load and answers null; later asks answer what was loaded.
 */
public class CopyrightHelper {

    private static Copyright copyright;
    private static boolean loading;

    public static Copyright getCopyright(Context context) {
        if (copyright == null && !loading) {
            loading = true;
            CommonApiManager.getInstance().loadCopyright(new ApiCallbacks.ApiCallback<Copyright>() {
                @Override
                public void onSuccess(Copyright result) {
                    copyright = result;
                    loading = false;
                }

                @Override
                public void onFail(Throwable error) {
                    loading = false;
                }
            });
        }
        return copyright;
    }
}
