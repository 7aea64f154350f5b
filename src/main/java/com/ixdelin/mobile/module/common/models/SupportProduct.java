package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The product the customer-service chat is about, kept by the application while the chat is open.
 * type 1 is a mall product; price is in cents.
 */
public class SupportProduct implements Serializable {

    private String id;
    private int type;
    private String cover;
    private String title;
    private long price;
    private String mallId;

    public SupportProduct(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }
}
