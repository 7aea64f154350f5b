/*
 * Holds a product's pre-sale data as values filled in from the server and read through getters
 * only. Nothing here works out or checks which phase applies.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The pre-sale settings of a product: type 1 is open until presellStartAt (deposit phase), type
 * 2 until presellEndAt (full payment). Prices in cents, times in epoch milliseconds.
 */
public class PreSell implements Serializable {
    private String id;
    private int presellType;
    /**
     * Which of this and presellEndAt ends the sale depends on presellType, so read them together
     * with it.
     */
    private long presellStartAt;
    private long presellEndAt;
    private long finalPaymentStartAt;
    private long finalPaymentEndAt;
    private long presellPrice;
    private long depositPrice;
    private long depositDeductionPrice;
    private int presellSaleCount;
    /**
     * Held as text, not in epoch milliseconds like the other times.
     */
    private String planDeliveryTime;

    public String getId() {
        return id;
    }

    public int getPresellType() {
        return presellType;
    }

    public long getPresellStartAt() {
        return presellStartAt;
    }

    public long getPresellEndAt() {
        return presellEndAt;
    }

    public long getFinalPaymentStartAt() {
        return finalPaymentStartAt;
    }

    public long getFinalPaymentEndAt() {
        return finalPaymentEndAt;
    }

    public long getPresellPrice() {
        return presellPrice;
    }

    public long getDepositPrice() {
        return depositPrice;
    }

    public long getDepositDeductionPrice() {
        return depositDeductionPrice;
    }

    public int getPresellSaleCount() {
        return presellSaleCount;
    }

    public String getPlanDeliveryTime() {
        return planDeliveryTime;
    }
}
