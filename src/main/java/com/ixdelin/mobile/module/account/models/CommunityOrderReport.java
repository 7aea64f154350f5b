package com.ixdelin.mobile.module.account.models;

/**
 * One order in the community leader's report: the buyer, the bill and the leader's income (cents).
 */
public class CommunityOrderReport {
    private String orderId;
    private String nickName;
    private String icon;
    private long income;
    private long billMoney;
    private long orderCreatedAt;
    private long createdAt;

    public String getOrderId() {
        return orderId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public long getIncome() {
        return income;
    }

    public long getBillMoney() {
        return billMoney;
    }

    public long getOrderCreatedAt() {
        return orderCreatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
