package com.ixdelin.mobile.module.feed.models;

/**
 * A feed topic that posts are filed under.
 */
public class Subject {

    private String objectId;
    private String name;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }
}
