/*
 * Holds one row of a mixed list. The int itemType picks the row's kind, and the other fields are
 * payloads, any of which may be left unset. Nothing here ties itemType to a payload, so whoever
 * builds the rows must set the two to match. Unset lists and objects stay null, and unset ints
 * stay 0.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * One row of a mixed category list (MultiTypeAdapter): itemType 0 banners, 1 a grid of categories
 * (itemTypeLevel 1 or 2), 2 a product, 3/4 a category header, 5/6 the end of the list, 7 a gap.
 */
public class MultiplyItem {
    /**
     * Defaults to 0 when setItemType is never called, and the class comment counts 0 as a banner
     * row, so a row built without setting it reads as banners.
     */
    private int itemType;
    private int itemTypeLevel;
    private List<NewBanner> bannerList;
    private List<SecondCategory> children;
    private SecondCategory secondCategory;
    private Product product;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemTypeLevel() {
        return itemTypeLevel;
    }

    public void setItemTypeLevel(int itemTypeLevel) {
        this.itemTypeLevel = itemTypeLevel;
    }

    public List<NewBanner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<NewBanner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<SecondCategory> getChildren() {
        return children;
    }

    public void setChildren(List<SecondCategory> children) {
        this.children = children;
    }

    public SecondCategory getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(SecondCategory secondCategory) {
        this.secondCategory = secondCategory;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
