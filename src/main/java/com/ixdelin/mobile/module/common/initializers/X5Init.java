/*
 * Sets up the QbSdk web core only if it is not already initialized, and allows its download over
 * networks other than Wi-Fi.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class X5Init {

    public void init(Context context) {
        initX5(context);
    }

    private void initX5(Context context) {
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.setDownloadWithoutWifi(true);
            // Passing null registers no callback, so nothing here learns when setup finishes.
            QbSdk.initX5Environment(context, null);
        }
    }
}
