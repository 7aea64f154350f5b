package com.ixdelin.mobile.module.cashier.models;

/**
 * A quick amount offered at the cashier desk (cashier/shortcutLine/client), in cents.
 */
public class FastCashierMoney {

    private long amount;

    public long getAmount() {
        return amount;
    }
}
