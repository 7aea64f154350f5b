/*
 * Holds an order for a knowledge product, filled by the caller through its setters. It covers the
 * shop, the remarks, the chosen voucher, the pay type and sales channel, three fee amounts and the
 * items bought. It implements Serializable, and so does ItemsBean, so a whole order with its items
 * can go through Java serialization.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The order body for a paid-knowledge product, posted to mems/{memberId}/mallOrders.
 */
public class KnowledgeOrder implements Serializable {
    private String mallId;
    private String remarks;
    private String voucherId;
    private int payType;
    private int salesChannelsType;
    private long balanceFee;
    private long discountFee;
    private long voucherFee;
    /**
     * ArrayList is itself Serializable, so this field can be written as part of the order; its
     * ItemsBean elements are Serializable as well.
     */
    private ArrayList<ItemsBean> items;

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getSalesChannelsType() {
        return salesChannelsType;
    }

    public void setSalesChannelsType(int salesChannelsType) {
        this.salesChannelsType = salesChannelsType;
    }

    public long getBalanceFee() {
        return balanceFee;
    }

    public void setBalanceFee(long balanceFee) {
        this.balanceFee = balanceFee;
    }

    public long getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(long discountFee) {
        this.discountFee = discountFee;
    }

    public long getVoucherFee() {
        return voucherFee;
    }

    public void setVoucherFee(long voucherFee) {
        this.voucherFee = voucherFee;
    }

    public ArrayList<ItemsBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One line of the order: a product by numeric id, with its title, count and price; price is a
     * long, like the order's fee fields.
     */
    public static class ItemsBean implements Serializable {
        private String title;
        private int productId;
        private int count;
        private long price;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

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

}
