package com.ixdelin.mobile.module.common.models;

/**
 * A banner of the mall home or a category page (mall/banner/client): a picture and where it leads.
 */
public class NewBanner {

    private String bannerName;
    private String bannerImageUrl;
    private String jumpUrl;
    private int sort;

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    /** Where a tap leads: an app link, a web page or an action the router knows. */
    public String getJumpUrl() {
        return jumpUrl;
    }

    /** The banner's place in its area: lower first. */
    public int getSort() {
        return sort;
    }
}
