package com.ixdelin.mobile.module.common.models;

/**
 * A mall product among a member's favorites; selfId is the favorite's own id.
 */
public class FavorProduct {
    private String selfId;
    private int favorObjectId;
    private String title;
    private long price;
    private String coverIcon;

    public String getSelfId() {
        return selfId;
    }

    public int getFavorObjectId() {
        return favorObjectId;
    }

    public String getTitle() {
        return title;
    }

    public long getPrice() {
        return price;
    }

    public String getCoverIcon() {
        return coverIcon;
    }
}
