package com.ixdelin.mobile.module.account.models;

/**
 * Whether the member may ask for a withdrawal now.
 */
public class WithdrawalRight {
    private boolean allowApply;

    public boolean isAllowApply() {
        return allowApply;
    }
}
