package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fee of a booking as the server works it out.
 */
public class ReserveOrderCalFee implements Serializable {
    private ArrayList<Long> giftCardIds;
    private ArrayList<Long> unUseableCardList;
    private long maxGiftCardFee;
    private ArrayList<Long> availableGiftCardIds;
    private ArrayList<Long> notAvailableGiftCardIds;
    private long giftCardFee;
    private long payMoney;

    /**
     * The gift cards the fee was worked out with.
     */
    public ArrayList<Long> getGiftCardIds() {
        return giftCardIds;
    }

    /**
     * The member's cards that cannot pay this booking.
     */
    public ArrayList<Long> getUnUseableCardList() {
        return unUseableCardList;
    }

    /**
     * The most (in cents) gift cards may pay of this booking.
     */
    public long getMaxGiftCardFee() {
        return maxGiftCardFee;
    }

    public ArrayList<Long> getAvailableGiftCardIds() {
        return availableGiftCardIds;
    }

    public ArrayList<Long> getNotAvailableGiftCardIds() {
        return notAvailableGiftCardIds;
    }

    /** What the chosen gift cards pay, in cents. */
    public long getGiftCardFee() {
        return giftCardFee;
    }

    /** What is left to pay, in cents. */
    public long getPayMoney() {
        return payMoney;
    }
}
