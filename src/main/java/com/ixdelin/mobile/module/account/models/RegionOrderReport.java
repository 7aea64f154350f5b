package com.ixdelin.mobile.module.account.models;

/**
 * One order of the agent's region and what it brought him (cents).
 */
public class RegionOrderReport {
    private String billNum;
    private String mallTitle;
    private long payPrice;
    private long income;
    private long createdAt;

    public String getBillNum() {
        return billNum;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public long getIncome() {
        return income;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
