package com.ixdelin.mobile.module.common.models;

/**
 * The order created to buy a member level, from POST mems/purchaseLevel.
 */
public class MemberLevelBuy {
}
