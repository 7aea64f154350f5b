/*
 * Carries one int fixed at construction; there is no setter, so it cannot change.
 */
package com.ixdelin.mobile.module.common.models;

public class ScrollToBottomEvent {

    private int mCurrentFragment;

    public ScrollToBottomEvent(int mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }

    public int getmCurrentFragment() {
        return mCurrentFragment;
    }
}
