package com.ixdelin.mobile.module.reverse.listener;

import java.util.ArrayList;

/**
 * Told which gift cards the member picked to pay a booking with.
 */
public interface GiftCardSelectListener {
    void onGiftCardsSelected(ArrayList<Long> giftCardIds);
}
