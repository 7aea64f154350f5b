// Stand-in for the AMap location SDK (a map service): there is no positioning here, so startLocation answers "no
// location" (error 12) unless a test has set the fix (AMapLocationClient.fix).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** The fix every client reports; null: none. */
    public static AMapLocation fix;

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /** The last fix reported, null before any. */
    public AMapLocation getLastKnownLocation() {
        return fix;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix != null ? fix : new AMapLocation(12, "no location available", 0, 0, null, null));
                }
            }
        });
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}
