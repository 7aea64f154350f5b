package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Helpers of the single-shop product module.
 */
public class ProductUtils {

    /**
     * The product module is in when its integer resource is below 1001.
     */
    public static boolean isEnabled() {
        return CommonLibApp.getInstance().getResources().getInteger(R.integer.product) < 1001;
    }
}
