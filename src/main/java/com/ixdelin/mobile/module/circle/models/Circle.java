package com.ixdelin.mobile.module.circle.models;

import java.util.ArrayList;

/**
 * A moment: its author, text, pictures and when it was posted.
 */
public class Circle {

    private String objectId;
    private User user;
    private String content;
    private ArrayList<String> urls;
    private long createdAt;

    public Circle(String objectId, User user, String content, ArrayList<String> urls, long createdAt) {
        this.objectId = objectId;
        this.user = user;
        this.content = content;
        this.urls = urls;
        this.createdAt = createdAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
