package com.ixdelin.mobile.module.common.models;

/**
 * The opening advertisement set up for the app, from GET apps/custom/openingAdvertise: whether it
 * is shown, the address of its picture, GIF or mp4 video, and the link a tap on it opens.
 */
public class AdvConfig {

    private boolean enabled;
    private String url;
    private String link;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
