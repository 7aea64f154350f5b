// Stand-in for the carrier one-key-login SDK (com.sdk.core, not served): only its configuration object. There is
// no carrier network here, so nothing signs in through it.
package com.sdk.core;

import android.content.Context;

public class SdkConfig {

    private static SdkConfig instance;
    private boolean debugMode;

    private SdkConfig() {
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
