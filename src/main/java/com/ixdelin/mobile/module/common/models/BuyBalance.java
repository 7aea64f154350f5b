package com.ixdelin.mobile.module.common.models;

/**
 * A points package that can be bought, one row of GET integralProduct.
 */
public class BuyBalance {

    private String objectId;
    private String title;
    /** Price in cents. */
    private long price;
    /** Coins credited, in hundredths. */
    private long balance;
    /** Points credited to the member's balance. */
    private int integral;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public long getPrice() {
        return price;
    }

    public long getBalance() {
        return balance;
    }

    public int getIntegral() {
        return integral;
    }
}
