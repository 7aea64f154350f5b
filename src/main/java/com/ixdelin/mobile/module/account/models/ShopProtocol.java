package com.ixdelin.mobile.module.account.models;

/**
 * The platform's terms for opening a shop: the agreement text, and whether a deposit and an
 * annual fee are charged and how much (cents).
 */
public class ShopProtocol {
    private String content;
    private boolean depositFlag;
    private long depositMoney;
    private boolean annualMoneyFlag;
    private long annualMoney;

    public String getContent() {
        return content;
    }

    public boolean isDepositFlag() {
        return depositFlag;
    }

    public long getDepositMoney() {
        return depositMoney;
    }

    public boolean isAnnualMoneyFlag() {
        return annualMoneyFlag;
    }

    public long getAnnualMoney() {
        return annualMoney;
    }
}
