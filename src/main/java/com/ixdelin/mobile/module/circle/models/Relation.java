package com.ixdelin.mobile.module.circle.models;

/**
 * One of the member's contacts: the member he follows (with the remark name he gave him).
 */
public class Relation {

    private String objectId;
    private User followerUser;

    public String getObjectId() {
        return objectId;
    }

    public User getFollowerUser() {
        return followerUser;
    }
}
