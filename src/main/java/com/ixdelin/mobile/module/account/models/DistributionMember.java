package com.ixdelin.mobile.module.account.models;

/**
 * A member brought in by the signed-in member (or by his group): who, his phone and when he joined.
 */
public class DistributionMember {
    private String nickName;
    private String phone;
    private String inviterName;
    private long createdAt;

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getInviterName() {
        return inviterName;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
