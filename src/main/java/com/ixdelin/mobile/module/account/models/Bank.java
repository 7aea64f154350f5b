package com.ixdelin.mobile.module.account.models;

/**
 * A bank a card can be added for.
 */
public class Bank {
    private String name;

    public String getName() {
        return name;
    }
}
