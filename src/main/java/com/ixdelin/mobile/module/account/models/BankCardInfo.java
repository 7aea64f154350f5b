/*
 * Holds a member's bank card as plain fields, each with a getter and a setter, and is Serializable
 * so a card can be put into an Intent or Bundle and passed between screens.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * A member's bank card: holder name, card number, bank and branch.
 */
public class BankCardInfo implements Serializable {
    /**
     * Identifies the card; the other fields describe it.
     */
    private String objectId;
    private String name;
    /**
     * The card number, kept as text.
     */
    private String bankcard;
    private String bankName;
    private String bankBranch;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }
}
