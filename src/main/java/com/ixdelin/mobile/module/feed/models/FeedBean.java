package com.ixdelin.mobile.module.feed.models;

import java.util.HashMap;
import java.util.List;

/**
 * A new feed post as sent to the server: author, text and title, its pictures or videos (uploaded
 * first), the product or shop it links to, and the place it was posted from.
 */
public class FeedBean {

    private String authorId;
    private String productId;
    private String mallId;
    private int commerceType;
    private String title;
    private String content;
    private List<ImageInfo> images;
    private List<VideoInfo> videos;
    private String address;
    private HashMap<String, Double> position;

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setCommerceType(int commerceType) {
        this.commerceType = commerceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPosition(HashMap<String, Double> position) {
        this.position = position;
    }

    /** An uploaded picture. */
    public static class ImageInfo {
        private String url;
    }

    /** An uploaded video with its cover picture and the cover's size. */
    public static class VideoInfo {
        private String url;
        private String cover;
        private int coverWidth;
        private int coverHeight;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCoverWidth(int coverWidth) {
            this.coverWidth = coverWidth;
        }

        public void setCoverHeight(int coverHeight) {
            this.coverHeight = coverHeight;
        }
    }
}
