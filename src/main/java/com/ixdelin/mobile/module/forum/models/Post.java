/*
 * Serves two roles: the request body when sending a post and the item in a board's post list. The
 * constructor fills in what a sender knows, and the remaining fields come from the server's
 * answer.
 */
package com.ixdelin.mobile.module.forum.models;

import java.util.List;

/**
 * A post of a board: a theme post (type 0) or a poll (type 1, with its options).
 */
public class Post {

    private String objectId;
    private String boardId;
    private String themeId;
    private String memberId;
    private String title;
    private String content;
    private int type;
    private List<String> options;

    /**
     * objectId is not set here; only a Post read back from the server carries it. options is an
     * empty list for a theme post and two texts for a poll.
     */
    public Post(String boardId, String memberId, String title, String content, int type, List<String> options) {
        this.boardId = boardId;
        this.memberId = memberId;
        this.title = title;
        this.content = content;
        this.type = type;
        this.options = options;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public List<String> getOptions() {
        return options;
    }
}
