/*
 * Immutable message carrying one shop id, set in the constructor and only read afterward.
 */
package com.ixdelin.mobile.module.business.models;

public class RefreshCommentEvent {
    public RefreshCommentEvent(String id){
        super();
        shopID = id;
    }

    public String getShopID() {
        return shopID;
    }

    private String shopID;
}
