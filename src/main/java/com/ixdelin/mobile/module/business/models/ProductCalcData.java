package com.ixdelin.mobile.module.business.models;

/**
 * One product line sent to work out the gifts a purchase earns: product id, count and the unit
 * price (cents) paid.
 */
public class ProductCalcData {
    private int productId;
    private int count;
    private long price;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
