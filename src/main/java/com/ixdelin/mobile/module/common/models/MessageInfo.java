package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * An offline message of the member, one row of GET offline/message.
 */
public class MessageInfo implements Serializable {
    private String objectId;
    private String title;
    private String typeName;
    private String content;
    /** ISO time, e.g. 2026-01-01T09:30:00.000. */
    private String createdAt;
    /** 2 notice, 3 system, 5 wallet. */
    private int source;
    private boolean read;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getSource() {
        return source;
    }

    public boolean isRead() {
        return read;
    }
}
