/*
 * Holds one moment as the parser builds it. Author, text, picture URLs and posting time are fixed
 * by the constructor, and the shared item is set afterwards. Likes and comments start empty in
 * final lists that callers fill through the getters, since no setter replaces those lists.
 */
package com.ixdelin.mobile.module.circle.models;

import java.util.ArrayList;

/**
 * A moment: its author, text, pictures (or a shared item, as JSON), when it was posted, and in its
 * detail its likes and comments.
 */
public class Circle {

    private String objectId;
    private User user;
    private String content;
    private ArrayList<String> urls;
    private long createdAt;
    /**
     * The moments list reader never calls setShare, so this stays null there; only the detail
     * reader fills it.
     */
    private String share;
    private final ArrayList<Zan> zans = new ArrayList<>();
    private final ArrayList<Comment> comments = new ArrayList<>();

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

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public ArrayList<Zan> getZans() {
        return zans;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
