package com.ixdelin.mobile.module.common.models;

/**
 * EventBus event, posted sticky, saying there are vouchers or messages the member has not got
 * yet, so the member red point must be looked at again.
 */
public class HasUngetMsgEvent {
}
