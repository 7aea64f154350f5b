/*
 * Holds one product review in both directions: the getters expose what is shown (author, text,
 * time, pictures, spec bought, shop reply), and the setters fill what a member sends when writing
 * one. userName, createdAt, proCustomAttrInfo and businessReply have no setter, so only
 * deserialization fills them. productId, itemId, billNum and customAttrKey have a setter but no
 * getter here.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A product review.
 */
public class Comment implements Serializable {
    /**
     * Because the class is Serializable, every field must serialize too; pics is declared as a
     * List, so the list object stored must itself be serializable.
     */
    private float score;
    private String customAttrKey;
    private String billNum;
    private String itemId;
    private String productId;
    /**
     * This is an int, so it reads 0 until set or received.
     */
    private int reserveId;
    private boolean anonymous;
    private String userName;
    private String content;
    private long createdAt;
    private String proCustomAttrInfo;
    private List<String> pics;
    private String businessReply;

    /**
     * Stars, 1 to 5.
     */
    public float getScore() {
        return score;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * The spec bought, e.g. "M, black".
     */
    public String getProCustomAttrInfo() {
        return proCustomAttrInfo;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getBusinessReply() {
        return businessReply;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the given list itself, not a copy, so changes the caller makes afterwards show
     * through getPics.
     */
    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    /**
     * The reservation item a booking review is about.
     */
    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }
}
