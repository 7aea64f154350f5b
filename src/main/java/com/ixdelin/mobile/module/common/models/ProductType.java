package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A product category of the mall (mallCategory/...), with its sub-categories.
 */
public class ProductType {

    private int id;
    private String name;
    private int seq;
    private int secondaryCount;
    private int prodCount;
    private int childrenCount;
    private boolean allCategory;
    private boolean hide;
    private boolean recommend;
    private boolean banner;
    private List<SecondCategory> children;
    private List<NewBanner> mallBanners;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The category's place in the platform's order. */
    public int getSeq() {
        return seq;
    }

    /** How many sub-categories it has. */
    public int getSecondaryCount() {
        return secondaryCount;
    }

    /** How many products it holds. */
    public int getProdCount() {
        return prodCount;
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

    public List<SecondCategory> getChildren() {
        return children;
    }

    public List<NewBanner> getMallBanners() {
        return mallBanners;
    }
}
