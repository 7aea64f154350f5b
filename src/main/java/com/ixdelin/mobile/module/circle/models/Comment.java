/*
 * Holds one comment, built empty and filled field by field through the setters by the parser;
 * being Serializable, it relies on User also being Serializable for its three user fields.
 */
package com.ixdelin.mobile.module.circle.models;

import java.io.Serializable;

/**
 * A comment on a moment: its writer, the member it answers, the moment's author (host) and text.
 */
public class Comment implements Serializable {

    private String objectId;
    /**
     * Id of the moment the comment belongs to, read from the answer's shuoId field.
     */
    private String shuoId;
    private User user;
    /**
     * The parser always sets a User here, with no fields filled when the answer had no toUser, so
     * a null check alone does not tell a plain comment from a reply.
     */
    private User toUser;
    private User hostUser;
    private String content;
    /**
     * Both flags stay false when the answer lacks them, since optBoolean falls back to false.
     */
    private boolean friendCircle;
    private boolean read;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getShuoId() {
        return shuoId;
    }

    public void setShuoId(String shuoId) {
        this.shuoId = shuoId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public User getHostUser() {
        return hostUser;
    }

    public void setHostUser(User hostUser) {
        this.hostUser = hostUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFriendCircle() {
        return friendCircle;
    }

    public void setFriendCircle(boolean friendCircle) {
        this.friendCircle = friendCircle;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
