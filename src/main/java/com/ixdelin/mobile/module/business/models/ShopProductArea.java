/*
 * Model of a product block: items that pair a product id and sort value with the product, plus a
 * second product list and the header, title and more-button display settings, all with plain
 * accessors.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class ShopProductArea extends Area {

    /**
     * Public, and also reachable through getItems and setItems; both paths reach the same field.
     */
    public List<ItemsBean> items;
    /**
     * The same Product type as the import, written with its full name.
     */
    private List<com.ixdelin.mobile.module.common.models.Product> products;
    private String headImg;
    private int headType;
    private int productStyle;

    /**
     * These fields configure the brand image, the more button's image, text and type, and the
     * title's color and name; the class only stores them.
     */
    private String brandImg;
    private String moreBtnImg;
    private String moreBtnText;
    private int moreBtnType;
    private String titleColor;
    private String titleName;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public String getBrandImg() {
        return brandImg;
    }

    public void setBrandImg(String brandImg) {
        this.brandImg = brandImg;
    }

    public String getMoreBtnImg() {
        return moreBtnImg;
    }

    public void setMoreBtnImg(String moreBtnImg) {
        this.moreBtnImg = moreBtnImg;
    }

    public String getMoreBtnText() {
        return moreBtnText;
    }

    public void setMoreBtnText(String moreBtnText) {
        this.moreBtnText = moreBtnText;
    }

    public int getMoreBtnType() {
        return moreBtnType;
    }

    public void setMoreBtnType(int moreBtnType) {
        this.moreBtnType = moreBtnType;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * The productStyle setter and getter only store and return the int.
     */
    public void setProductStyle(int productStyle) {
        this.productStyle = productStyle;
    }

    public int getProductStyle() {
        return productStyle;
    }

    /**
     * One entry: a sort value, a product id and the product itself.
     */
    public static class ItemsBean {
        public int sort;

        public String productId;

        public Product mallProduct;
    }
}
