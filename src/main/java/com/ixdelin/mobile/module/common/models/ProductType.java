package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A product category of the mall (mallCategory/...), with its sub-categories.
 */
public class ProductType extends SecondCategory {

    private int seq;
    private int secondaryCount;
    private int childrenCount;
    private boolean allCategory;
    private boolean hide;
    private boolean recommend;
    private boolean banner;
    private List<NewBanner> mallBanners;
    private int priorityBanner;
    private String bannerIcon;
    private int parent;

    /** The category's place in the platform's order. */
    public int getSeq() {
        return seq;
    }

    /** How many sub-categories it has. */
    public int getSecondaryCount() {
        return secondaryCount;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    /** The "all categories" entry rather than a category. */
    public boolean isAllCategory() {
        return allCategory;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isBanner() {
        return banner;
    }

    public List<NewBanner> getMallBanners() {
        return mallBanners;
    }

    /** Its place among the home banners. */
    public int getPriorityBanner() {
        return priorityBanner;
    }

    /** The picture it shows as a home banner. */
    public String getBannerIcon() {
        return bannerIcon;
    }

    /** The id of its parent category. */
    public int getParent() {
        return parent;
    }
}
