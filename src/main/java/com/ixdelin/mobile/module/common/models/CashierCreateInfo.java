/*
 * Holds a created cashier order. Every field has a getter, and setStatus is the only setter, so a
 * screen can change the order's status in memory without fetching the order again. Being
 * Serializable, the object can be put in an Intent or Bundle.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The order created by one of the cashier posts (payComponent/client, mall/cashier/order, cashier).
 * Prices are in cents. status: 1 awaiting payment, 2 paid, 3 cancelled, 4 closed.
 */
public class CashierCreateInfo implements Serializable {

    private long id;
    private String billNum;
    private String cashierId;
    private String cashierName;
    private String title;
    private String mallId;
    private String mallName;
    private long totalPrice;
    private long payPrice;
    private long noDiscountAmount;
    private long balanceFee;
    private long integralFee;
    private int payType;
    private int status;
    private long createdAt;

    public long getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public String getCashierId() {
        return cashierId;
    }

    /** The desk's name, or the title the order was created with. */
    public String getCashierName() {
        // A null desk name falls back to title, and when both are null the result is null.
        return cashierName != null ? cashierName : title;
    }

    public String getMallId() {
        return mallId;
    }

    public String getMallName() {
        return mallName;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public long getNoDiscountAmount() {
        return noDiscountAmount;
    }

    public long getBalanceFee() {
        return balanceFee;
    }

    public long getIntegralFee() {
        return integralFee;
    }

    public int getPayType() {
        return payType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value is stored as given, with no check against the status codes listed for the class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
