package com.ixdelin.mobile.module.feed.models;

/**
 * A feed topic that posts are filed under; a post just sent is answered in this form too, with its
 * audit status (1: waits for review).
 */
public class Subject {

    private String objectId;
    private String name;
    private int auditStatus;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public int getAuditStatus() {
        return auditStatus;
    }
}
