package com.ixdelin.mobile.module.business.models;

/**
 * A quick menu entry of a shop home page.
 */
public class Quick {

    private String name;
    private String icon;
    private String jumpUrl;
    private boolean show = true;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public boolean isShow() {
        return show;
    }
}
