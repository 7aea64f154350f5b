package com.ixdelin.mobile.module.business.models;

/**
 * A stored-value recharge of a shop membership (mallMember/recharge/client).
 */
public class MallRecharge {
}
