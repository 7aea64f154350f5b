/*
 * Carries the fee quote for an order not yet placed. Overall totals and integral figures sit on
 * OrderFee, and per-item limits and prices sit in the nested ItemsResult list. Both classes are
 * plain beans with no logic, so each figure is only what was stored, with 0 for anything unset.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * The fee of an order before it is placed, from POST mall/orders/calc_fee/{memId}: the totals in
 * cents and one result per fee item (shop and freight group) sent, in the order sent.
 */
public class OrderFee implements Serializable {
    private long totalPrice;
    private long totalRealPrice;
    /**
     * integralForOneYuan is a long while totalIntegral is an int. The class converts nothing
     * between integral and cents, so any such arithmetic happens in the caller.
     */
    private long integralForOneYuan;
    private int totalIntegral;
    /**
     * Results are matched to the fee items sent by position, so the item list sent must not be
     * reordered before results are paired with it. The list is null if never set.
     */
    private List<ItemsResult> itemsResult;

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public long getTotalRealPrice() {
        return totalRealPrice;
    }

    public void setTotalRealPrice(long totalRealPrice) {
        this.totalRealPrice = totalRealPrice;
    }

    public long getIntegralForOneYuan() {
        return integralForOneYuan;
    }

    public void setIntegralForOneYuan(long integralForOneYuan) {
        this.integralForOneYuan = integralForOneYuan;
    }

    public int getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(int totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public List<ItemsResult> getItemsResult() {
        return itemsResult;
    }

    public void setItemsResult(List<ItemsResult> itemsResult) {
        this.itemsResult = itemsResult;
    }

    /**
     * The fee of one fee item: the most integral, balance and voucher it can use, its level
     * discount and freight.
     */
    public static class ItemsResult implements Serializable {
        /**
         * ItemsResult is a static nested class, so it holds no reference to an enclosing OrderFee
         * and each result serializes on its own.
         */
        private long maxBalance;
        private long levelDiscountFee;
        private long maxVoucherFee;
        private long freightFee;
        /**
         * These per-item totalPrice and realPrice values are independent of OrderFee's own totals.
         * Nothing checks that the items add up to them.
         */
        private long totalPrice;
        private long realPrice;
        private int maxIntegral;
        private int availableVoucherCount;
        private int availableIntegral;

        public long getMaxBalance() {
            return maxBalance;
        }

        public void setMaxBalance(long maxBalance) {
            this.maxBalance = maxBalance;
        }

        public long getLevelDiscountFee() {
            return levelDiscountFee;
        }

        public void setLevelDiscountFee(long levelDiscountFee) {
            this.levelDiscountFee = levelDiscountFee;
        }

        public long getMaxVoucherFee() {
            return maxVoucherFee;
        }

        public void setMaxVoucherFee(long maxVoucherFee) {
            this.maxVoucherFee = maxVoucherFee;
        }

        public long getFreightFee() {
            return freightFee;
        }

        public void setFreightFee(long freightFee) {
            this.freightFee = freightFee;
        }

        public long getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(long totalPrice) {
            this.totalPrice = totalPrice;
        }

        public long getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(long realPrice) {
            this.realPrice = realPrice;
        }

        public int getMaxIntegral() {
            return maxIntegral;
        }

        public void setMaxIntegral(int maxIntegral) {
            this.maxIntegral = maxIntegral;
        }

        /**
         * availableIntegral has no setter, so only code in this class, reflection or
         * deserialization can assign it. Otherwise it reads 0.
         */
        public int getAvailableIntegral() {
            return availableIntegral;
        }

        public int getAvailableVoucherCount() {
            return availableVoucherCount;
        }

        public void setAvailableVoucherCount(int availableVoucherCount) {
            this.availableVoucherCount = availableVoucherCount;
        }

}

}
