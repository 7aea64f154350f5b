package com.ixdelin.mobile.module.common.models;

/**
 * One page of a member's delivery addresses, as answered by GET mems/{memberId}/addresses.
 */
public class AddressList {
}
