package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Module switches of the build.
 */
public class AppConfigUtil {

    /**
     * The multi-shop mall module is in when its integer resource is below 1001.
     */
    public static boolean isBusinessEnabled() {
        return CommonLibApp.getInstance().getResources().getInteger(R.integer.business) < 1001;
    }
}
