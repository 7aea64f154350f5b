/*
 * Read-only holder of one product line of a community order, exposing through getters the title,
 * attribute text, cover image, price, count and the leader's income.
 */
package com.ixdelin.mobile.module.account.models;

/**
 * One product of a community order and the leader's income from it (cents).
 */
public class CommunityRevenue {
    private String title;
    private String customAttrInfo;
    private String coverIcon;
    private long price;
    private long communityIncome;
    /**
     * The number of units of this product in the order.
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public String getCustomAttrInfo() {
        return customAttrInfo;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public long getPrice() {
        return price;
    }

    public long getCommunityIncome() {
        return communityIncome;
    }

    public int getCount() {
        return count;
    }
}
