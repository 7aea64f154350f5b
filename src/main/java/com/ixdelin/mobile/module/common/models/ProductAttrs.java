package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One spec combination of a multi-spec product (e.g. red + XL) with its own price data. attrs holds
 * the value texts and ids the matching value keys, one of each per spec, in spec order; the
 * price map is walked along ids.
 */
public class ProductAttrs implements Serializable {
    private List<String> attrs;
    private List<String> ids;
    private long price;
    private long productDiscount;
    private int stock;
    private String image;
    private int integralShopAmount;
    private int integralShopPrice;
    private long presellPrice;
    private long panicPrice;
    private int panicCount;
    private int alreadyPanicCount;
    private String barcode;

    /**
     * Adds the value of the next spec: its text to attrs and its key to ids.
     */
    public void addAttr(String attr, String id) {
        if (attrs == null) {
            attrs = new ArrayList<>();
            ids = new ArrayList<>();
        }
        attrs.add(attr);
        ids.add(id);
    }

    public List<String> getAttrs() {
        return attrs;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProductDiscount(long productDiscount) {
        this.productDiscount = productDiscount;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
    }

    public void setPresellPrice(long presellPrice) {
        this.presellPrice = presellPrice;
    }

    public void setPanicPrice(long panicPrice) {
        this.panicPrice = panicPrice;
    }

    public void setPanicCount(int panicCount) {
        this.panicCount = panicCount;
    }

    public void setAlreadyPanicCount(int alreadyPanicCount) {
        this.alreadyPanicCount = alreadyPanicCount;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setAttrs(List<String> attrs) {
        this.attrs = attrs;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public long getPrice() {
        return price;
    }

    public long getProductDiscount() {
        return productDiscount;
    }

    public int getStock() {
        return stock;
    }

    public String getImage() {
        return image;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public long getPresellPrice() {
        return presellPrice;
    }

    public long getPanicPrice() {
        return panicPrice;
    }

    public int getPanicCount() {
        return panicCount;
    }

    public int getAlreadyPanicCount() {
        return alreadyPanicCount;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * The same combination: the same value keys in the same spec order, or, for a probe that holds
     * only the value texts (the product detail's selection), the same texts.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductAttrs)) {
            return false;
        }
        ProductAttrs other = (ProductAttrs) o;
        return ids != null && ids.equals(other.ids) || attrs != null && attrs.equals(other.attrs);
    }

    /** One hash for all, as a combination may be matched by either list. */
    @Override
    public int hashCode() {
        return 0;
    }
}
