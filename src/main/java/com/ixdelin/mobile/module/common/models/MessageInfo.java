package com.ixdelin.mobile.module.common.models;

/**
 * An offline message of the member, one row of GET offline/message.
 */
public class MessageInfo {
}
