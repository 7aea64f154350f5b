/*
 * Hands the context, as an Application, to the AdvManager singleton.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.app.Application;
import android.content.Context;

import com.ixdelin.mobile.module.common.utils.AdvManager;

public class AdvInit {

    public void init(Context context) {
        initAdv(context);
    }

    private void initAdv(Context context) {
        // The cast throws ClassCastException unless the context is an Application instance.
        AdvManager.getInstance().init((Application) context);
    }
}
