package com.ixdelin.mobile.module.common.models;

/**
 * The next popup voucher in the home page chain, from GET platform/marketing/popup/getNext.
 */
public class HomeNewPolicyVoucher {
}
