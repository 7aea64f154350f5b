package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * A theme of a board; each gets its own tab of posts.
 */
public class BoardTheme implements Serializable {

    private String objectId;
    private String title;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }
}
