package com.ixdelin.mobile.module.common.models;

/**
 * A product category with its sub-categories, from GET category/{id} and the mall variants.
 */
public class Category {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
