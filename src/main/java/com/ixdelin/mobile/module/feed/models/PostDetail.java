package com.ixdelin.mobile.module.feed.models;

/**
 * A feed post (GET feed/post/{objectId}): its text, topic and author's name.
 */
public class PostDetail {

    private String objectId;
    private String content;
    private String subjectId;
    private String nickName;

    public String getObjectId() {
        return objectId;
    }

    public String getContent() {
        return content;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getNickName() {
        return nickName;
    }
}
