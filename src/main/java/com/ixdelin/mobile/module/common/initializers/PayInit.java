/*
 * Initializes PayConfig with the context plus the app id and REST key read from string resources.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.pay.PayConfig;

public class PayInit {

    public void init(Context context) {
        initPay(context);
    }

    private void initPay(Context context) {
        PayConfig.init(context, context.getString(CommonResources.StringRes.app_id), context.getString(CommonResources.StringRes.rest_api_key));
    }
}
