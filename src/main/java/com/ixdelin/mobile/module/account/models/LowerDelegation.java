package com.ixdelin.mobile.module.account.models;

/**
 * A leader of the level below, in the community report: his sales and the income (cents) and orders they made.
 */
public class LowerDelegation {
    private String nickName;
    private String icon;
    private long sale;
    private long totalIncome;
    private int orderCount;

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public long getSale() {
        return sale;
    }

    public long getTotalIncome() {
        return totalIncome;
    }

    public int getOrderCount() {
        return orderCount;
    }
}
