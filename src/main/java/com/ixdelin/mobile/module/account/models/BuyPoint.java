package com.ixdelin.mobile.module.account.models;

/**
 * A points package on sale: its points and price (cents); only packages whose switchs is 1 are offered.
 */
public class BuyPoint {
    private String objectId;
    private String title;
    private long integral;
    private long price;
    private int switchs;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public long getIntegral() {
        return integral;
    }

    public long getPrice() {
        return price;
    }

    public int getSwitchs() {
        return switchs;
    }
}
