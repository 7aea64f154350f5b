/*
 * Runs ZXingLibrary's display setup with the context, before any scanning screen is used.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class ZXingInit {

    public void init(Context context) {
        initZXing(context);
    }

    private void initZXing(Context context) {
        ZXingLibrary.initDisplayOpinion(context);
    }
}
