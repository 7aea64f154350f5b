package com.ixdelin.mobile.module.common.models;

/**
 * An item of a write-off (charge-off) order list, one row of
 * GET allOrders/{orderType}/chargeOffList.
 */
public class ProductCheckDetail {

    private String username;
    private long createdAt;
    private String clientRemark;

    public String getUsername() {
        return username;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getClientRemark() {
        return clientRemark;
    }
}
