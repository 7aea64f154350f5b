/*
 * A serializable comment or reply. The constructor fills only what a new comment needs (post,
 * target comment, replied-to user, text, pictures). Ids, author and nick names have no setters
 * here and are only read.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a feed post; a reply names the comment it answers (commentId) and, when it answers
 * a reply, that reply's author (replyUserId).
 */
public class Comment implements Serializable {

    private String objectId;
    private String postId;
    private String commentId;
    private String replyUserId;
    private String replyNickName;
    private String authorId;
    private String nickName;
    private String content;
    private List<Image> images;
    private int auditStatus;
    private int replyCount;
    /**
     * Starts as an empty list, so a comment made through the constructor iterates as having no
     * replies rather than null.
     */
    private List<Comment> replys = new ArrayList<>();

    /**
     * objectId, authorId, nickName and replyNickName stay null on a comment built here.
     */
    public Comment(String postId, String commentId, String replyUserId, String content, List<Image> images) {
        this.postId = postId;
        this.commentId = commentId;
        this.replyUserId = replyUserId;
        this.content = content;
        this.images = images;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * replyCount is the only field with a setter, so it can be adjusted locally without reloading
     * the comment.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public List<Comment> getReplys() {
        return replys;
    }
}
