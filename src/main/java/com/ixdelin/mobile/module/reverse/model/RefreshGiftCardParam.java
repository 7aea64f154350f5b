package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the booking screen last sent to work out the fee, so that the gift card dialog can ask for
 * the fee again with other cards.
 */
public class RefreshGiftCardParam implements Serializable {
    public boolean balanceSwitch;
    public boolean integralSwitch;
    public boolean prepayCardSwitch;
    public String voucherId;
    public int reserveId;
    public String durationDate;
    public String durationTime;
    public String durationKey;
    public int orderQuantity;
    public List<Long> reserveCards;
    public String range;
    public int promotionType;
    public String mallId;
    public String specialOfferId;
}
