package com.ixdelin.mobile.module.account.models;

/**
 * A business category chosen for the shop applied for (posted when one is picked in
 * BusinessRangeActivity; also the categories of an application as the server keeps them).
 */
public class CategorySelectedEvent {
    private String id;
    private String name;

    public CategorySelectedEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
