package com.ixdelin.mobile.module.business.utils;

/**
 * State of the mall screens shared across them: whether the knowledge player screen is in front.
 */
public class BusinessUtils {

    private static BusinessUtils instance;
    private boolean resumed;

    public static BusinessUtils getInstance() {
        if (instance == null) {
            instance = new BusinessUtils();
        }
        return instance;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }
}
