package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * A group purchase (mallOrderGroups) that a member can join.
 */
public class GroupPurchase implements Serializable {
    private int id;
    private String productId;
    private long createdAt;
    private int groupTimeInterval;
    private int groupPerson;
    private int currentPerson;
    private int groupPrice;
    private List<Partaker> partakers;

    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Minutes the group stays open after it is started.
     */
    public int getGroupTimeInterval() {
        return groupTimeInterval;
    }

    /**
     * Members the group needs.
     */
    public int getGroupPerson() {
        return groupPerson;
    }

    public int getCurrentPerson() {
        return currentPerson;
    }

    /**
     * Cents, at the current number of members.
     */
    public int getGroupPrice() {
        return groupPrice;
    }

    /**
     * The members in the group, the leader first.
     */
    public List<Partaker> getPartakers() {
        return partakers;
    }

    /**
     * One member of a group purchase.
     */
    public static class Partaker implements Serializable {
        private String memberNick;
        private String memberIcon;

        public String getMemberNick() {
            return memberNick;
        }

        public String getMemberIcon() {
            return memberIcon;
        }
    }
}
