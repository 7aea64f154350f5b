package com.ixdelin.mobile.module.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store category (category2store); the list screens show one tab per category.
 */
public class StoreCategory implements Serializable {
    @SerializedName("objectId")
    private String id;
    private String name;
    private int seq;

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
