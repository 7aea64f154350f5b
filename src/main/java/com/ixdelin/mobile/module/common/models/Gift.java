package com.ixdelin.mobile.module.common.models;

/**
 * A live-room gift, one row of GET live/gift.
 */
public class Gift {
    private String image;

    public String getImage() {
        return image;
    }
}
