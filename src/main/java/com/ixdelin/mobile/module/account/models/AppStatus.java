package com.ixdelin.mobile.module.account.models;

/**
 * The state of the app on the platform. An app that is no longer valid (expired or switched off)
 * must not be used, and the main screen closes on it.
 */
public class AppStatus {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
