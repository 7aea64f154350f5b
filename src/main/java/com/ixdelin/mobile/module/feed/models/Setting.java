package com.ixdelin.mobile.module.feed.models;

/**
 * The feed's settings on the server: whether posts carry a place, what a post may link to
 * (feedRelateType: 0/1 nothing, 2 a product, 3 a shop), whether the title is hidden, and the member
 * levels that may not post (notAllowedPostLevel, comma-separated, when the switch is on).
 */
public class Setting {

    private boolean supportFeedLocation;
    private int feedRelateType;
    private boolean hideContentTitle;
    private boolean notAllowedPostLevelSwitch;
    private String notAllowedPostLevel;

    public boolean isSupportFeedLocation() {
        return supportFeedLocation;
    }

    public int getFeedRelateType() {
        return feedRelateType;
    }

    public boolean isHideContentTitle() {
        return hideContentTitle;
    }

    public boolean isNotAllowedPostLevelSwitch() {
        return notAllowedPostLevelSwitch;
    }

    public String getNotAllowedPostLevel() {
        return notAllowedPostLevel;
    }
}
