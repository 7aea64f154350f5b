package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.tianma.yigou.R;

/**
 * Whether this build has the account (member) module: its integer resource below 1001. init()
 * reads it once.
 */
public class AccountUtils {

    private static boolean enabled;

    public static void init(Context context) {
        enabled = context.getResources().getInteger(R.integer.account) < 1001;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
