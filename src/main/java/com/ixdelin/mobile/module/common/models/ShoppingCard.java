package com.ixdelin.mobile.module.common.models;

/**
 * A shopping (gift) card of the member, from the giftCard endpoints.
 */
public class ShoppingCard {
}
