/*
 * Describes one feed post for the post and detail screens; its fields are only read through
 * getters, except the like, favorite and comment counts and the member's like and favorite flags,
 * which have setters so the screen can change them in place. The post's pictures, videos and first
 * comments are kept as lists, its place as a nested Location and its linked items as two Product
 * values. The nested types implement Serializable so that the whole post can be serialised with
 * them set.
 */
package com.ixdelin.mobile.module.feed.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed post (GET feed/post/{objectId}): its text, topic, author, pictures and place; with its
 * detail (GET feed/post/{objectId}/detail) also its counts, the member's like and favorite, and
 * its first comments.
 */
public class PostDetail implements Serializable {

    private String objectId;
    private String content;
    private String subjectId;
    private String nickName;
    private String authorId;
    private String title;
    private String address;
    /**
     * Starts empty, like videos and comments, so a post with no pictures gives an empty list
     * rather than null unless it is filled with null. The getter returns this same list, so a
     * caller that changes it changes the post.
     */
    private List<Image> images = new ArrayList<>();
    private int likeCount;
    private boolean like;
    private int favoriteCount;
    private boolean favorite;
    private int commentCount;
    private List<Comment> comments = new ArrayList<>();
    private String authorIcon;
    private List<Video> videos = new ArrayList<>();
    /**
     * Read through getLocation; it stays null for a post made without a place.
     */
    private Location position;
    private Product product;
    private Product mallProduct;

    /** A video of the post and its cover picture. */
    public static class Video implements Serializable {
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }
    }

    /** Where the post was made. */
    public static class Location implements Serializable {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public Location getLocation() {
        return position;
    }

    /** A product of the shop. */
    public Product getProduct() {
        return product;
    }

    /** A product of the mall. */
    public Product getMallProduct() {
        return mallProduct;
    }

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

    /**
     * Same value as getNickName; the author's name is the nickname.
     */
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

    /**
     * The like, favorite and comment counts and flags can be changed after loading, so a screen
     * can show a member's action without loading the post again.
     */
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
