package com.ixdelin.mobile.module.common.models;

/**
 * The copyright line configured for the app, from GET config/advanced/copyright.
 */
public class Copyright {
    /** True when the platform's own copyright line is shown instead of the client's. */
    private boolean systemClientCopyRight;
    private String clientCopyright;

    public boolean isSystemClientCopyRight() {
        return systemClientCopyRight;
    }

    public String getClientCopyright() {
        return clientCopyright;
    }
}
