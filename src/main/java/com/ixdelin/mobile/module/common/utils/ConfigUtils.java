package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Build switches of the app read from resources.
 */
public class ConfigUtils {

    /** Whether the address list offers a keyword search (R.bool.address_search_enable). */
    public static boolean isAddressSearchEnabled() {
        return CommonLibApp.getInstance().getResources().getBoolean(R.bool.address_search_enable);
    }
}
