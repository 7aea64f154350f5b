package com.ixdelin.mobile.module.business.models;

/**
 * A stored-value recharge of a shop membership (mallMember/recharge/client).
 */
public class MallRecharge {
    private String serialNumber;
    private long rechargePrice;

    /** The bill number the payment settles. */
    public String getSerialNumber() {
        return serialNumber;
    }

    /** The amount to pay, in cents. */
    public long getRechargePrice() {
        return rechargePrice;
    }
}
