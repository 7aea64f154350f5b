package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * A group purchase (mallOrderGroups) that a member can join.
 */
public class GroupPurchase implements Serializable {
    private int id;
    private int productId;
    private int status;
    private String productTitle;
    private String productIcon;
    private long createdAt;
    private int groupTimeInterval;
    private int groupPerson;
    private int currentPerson;
    private int groupPrice;
    private List<Partaker> partakers;

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * 1 open, 2 formed, 3 closed without forming.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductIcon() {
        return productIcon;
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
        private int memberId;
        private String memberNick;
        private String memberIcon;

        public int getMemberId() {
            return memberId;
        }

        public String getMemberNick() {
            return memberNick;
        }

        public String getMemberIcon() {
            return memberIcon;
        }
    }
}
