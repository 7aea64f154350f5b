// Stand-in for the MaxLeap social SDK "Hermes" (not served): a comment (or like) record, as sent to mark it read.
package com.maxleap.social.entity;

public class Comment {

    private String objectId;
    private boolean read;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
