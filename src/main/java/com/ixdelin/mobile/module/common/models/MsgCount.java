package com.ixdelin.mobile.module.common.models;

/**
 * The number of unread offline messages, from GET offline/message/queryNoReadCount.
 */
public class MsgCount {
}
