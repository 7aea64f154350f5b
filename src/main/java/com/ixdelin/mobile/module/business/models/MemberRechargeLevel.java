package com.ixdelin.mobile.module.business.models;

/**
 * A recharge option of a shop membership: pay an amount, get a balance.
 */
public class MemberRechargeLevel {
}
