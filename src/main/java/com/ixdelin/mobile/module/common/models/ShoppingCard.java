package com.ixdelin.mobile.module.common.models;

/**
 * A shopping (gift) card of the member, from the giftCard endpoints.
 */
public class ShoppingCard {
    private long id;
    private String name;
    private String cardNo;
    /** What is left on the card, in cents. */
    private long balance;
    /** Ticked for the order being paid (kept on the device only). */
    private boolean select;
    /** 1 when the card can be used for the order shown, 2 when it cannot. */
    private int useStatus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public long getBalance() {
        return balance;
    }

    /** What the card can pay of an order: its balance. */
    public long getUsableValue() {
        return getBalance();
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }
}
