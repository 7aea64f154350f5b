package com.ixdelin.mobile.module.common.models;

/**
 * The order created to buy a member level, from POST mems/purchaseLevel.
 */
public class MemberLevelBuy {
    private String id;
    private String billNum;
    /** What is left to pay in cents after the balance part. */
    private long payPrice;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public long getPayPrice() {
        return payPrice;
    }
}
