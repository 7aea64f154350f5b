package com.ixdelin.mobile.module.support.models;

/**
 * A chat session opened between a member and an agent (mallId set for a mall's agent).
 */
public class ChatRecord {

    private String memId;
    private String customerServiceId;
    private String mallId;

    public ChatRecord(String memId, String customerServiceId, String mallId) {
        this.memId = memId;
        this.customerServiceId = customerServiceId;
        this.mallId = mallId;
    }
}
