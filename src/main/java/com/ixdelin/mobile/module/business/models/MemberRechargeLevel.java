package com.ixdelin.mobile.module.business.models;

/**
 * A recharge option of a shop membership: pay an amount, get a balance.
 */
public class MemberRechargeLevel {
    private int id;
    private long rechargePrice;
    private long givePrice;
    private boolean select;

    public int getId() {
        return id;
    }

    /** The amount paid, in cents. */
    public long getRechargePrice() {
        return rechargePrice;
    }

    /** The extra balance given with it, in cents. */
    public long getGivePrice() {
        return givePrice;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
