/*
 * Plain model for one banner that stands for either a product or a category, as built by
 * BannerResponse.convertToBannerList. Priority sets its place in that sorted list. The
 * category-only fields parent, seq, isRecommend, isAllCategory and secondCount keep their defaults
 * on product banners.
 */
package com.ixdelin.mobile.module.business.models;

public class Banner {

    private String id;
    private String url;
    /**
     * Sort key for convertToBannerList: lower values come first, so priority 1 precedes priority
     * 5.
     */
    private int priority;
    private boolean isProduct;
    private String title;// 标题
    private int parent;//"parent":二级的父Id
    private boolean isRecommend;
    private boolean isAllCategory;
    private int seq;
    private int secondCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isProduct() {
        return isProduct;
    }

    /**
     * setIsProduct and setProduct both write the same isProduct flag, so a call through either
     * name has the same effect.
     */
    public void setIsProduct(boolean isProduct) {
        this.isProduct = isProduct;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProduct(boolean product) {
        isProduct = product;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isAllCategory() {
        return isAllCategory;
    }

    public void setAllCategory(boolean allCategory) {
        isAllCategory = allCategory;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", priority=" + priority +
                ", isProduct=" + isProduct +
                ", title='" + title + '\'' +
                ", parent=" + parent +
                ", isRecommend=" + isRecommend +
                ", isAllCategory=" + isAllCategory +
                ", seq=" + seq +
                ", secondCount=" + secondCount +
                '}';
    }
}
