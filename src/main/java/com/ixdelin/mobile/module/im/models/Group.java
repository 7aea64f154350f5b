/*
 * Plain data holder for a group search result: id, owner, a list of member strings, avatar and
 * title, each with a getter and setter and no checks.
 */
package com.ixdelin.mobile.module.im.models;

import java.util.ArrayList;

/**
 * An IM group found by the group search.
 */
public class Group {

    private String id;
    private String owner;
    /**
     * The getter and setter hand over the list object itself, so a change through either side
     * shows in both.
     */
    private ArrayList<String> members;
    private String avatar;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
