package com.ixdelin.mobile.module.feed.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed post (GET feed/post/{objectId}): its text, topic, author, pictures and place; with its
 * detail (GET feed/post/{objectId}/detail) also its counts, the member's like and favorite, and
 * its first comments.
 */
public class PostDetail {

    private String objectId;
    private String content;
    private String subjectId;
    private String nickName;
    private String authorId;
    private String title;
    private String address;
    private List<Image> images = new ArrayList<>();
    private int likeCount;
    private boolean like;
    private int favoriteCount;
    private boolean favorite;
    private int commentCount;
    private List<Comment> comments = new ArrayList<>();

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

    public String getAuthorName() {
        return getNickName();
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
