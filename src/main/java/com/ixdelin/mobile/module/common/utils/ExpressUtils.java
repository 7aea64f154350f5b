package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.tianma.yigou.R;

/**
 * Names of the delivery modes by their express code: 3 and 6 same-city delivery, 5 a pick-up
 * point, 7 pick up in store, anything else sent by express.
 */
public class ExpressUtils {

    public static String getExpressName(Context context, int express) {
        switch (express) {
            case 3:
            case 6:
                return context.getString(R.string.express_same_city);
            case 5:
                return context.getString(R.string.mall_scope_pick_up);
            case 7:
                return context.getString(R.string.mall_scope_self_get);
            default:
                return context.getString(R.string.express_post);
        }
    }
}
