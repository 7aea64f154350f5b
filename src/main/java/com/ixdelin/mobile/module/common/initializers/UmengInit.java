/*
 * Starts page tracking by passing the context to PageTracker.init.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.ixdelin.mobile.module.common.analytics.PageTracker;

public class UmengInit {

    public void init(Context context) {
        initUmeng(context);
    }

    private void initUmeng(Context context) {
        PageTracker.init(context);
    }
}
