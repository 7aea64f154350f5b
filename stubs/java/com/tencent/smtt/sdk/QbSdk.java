// Stand-in for Tencent X5 (TBS) QbSdk: the served jar (com.tencent.tbs:tbssdk) downloads the X5 core from Tencent's
// servers in initX5Environment, so here no core is ever loaded and web views stay the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    private static boolean downloadWithoutWifi;

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core is false when the system WebView is used. */
        void onViewInitFinished(boolean isX5Core);
    }

    /** No X5 core is installed here, so this stays false. */
    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }

    /** Reports at once that the system WebView is in use. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
