/*
 * Immutable message pairing a shop id with a closed flag; both are fixed at construction and
 * exposed through read-only getters.
 */
package com.ixdelin.mobile.module.business.models;

public class RefreshSSPEvent {
    public String getShopID() {
        return shopID;
    }

    public boolean ismShopClosed() {
        return mShopClosed;
    }

    private String shopID;
    private boolean mShopClosed;

    public RefreshSSPEvent(String id, boolean closed) {
        this.shopID = id;
        this.mShopClosed = closed;
    }
}
