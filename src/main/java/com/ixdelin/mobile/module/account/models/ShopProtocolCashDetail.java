package com.ixdelin.mobile.module.account.models;

/**
 * One fee bill of a shop application: the deposit (marginPrice) or the annual fee, in cents, and
 * its status (1 paid and awaiting review, else awaiting payment).
 */
public class ShopProtocolCashDetail {
    private int status;
    private long marginPrice;
    private long annualMoney;
    private String billNum;

    public int getStatus() {
        return status;
    }

    public long getMarginPrice() {
        return marginPrice;
    }

    public long getAnnualMoney() {
        return annualMoney;
    }

    public String getBillNum() {
        return billNum;
    }
}
