package com.ixdelin.mobile.module.cms.models;

import java.util.List;

/**
 * The body that saves a member's category choice and order for one article module.
 */
public class CategoryData {

    private List<String> myCategories;
    private String model;

    public void setMyCategories(List<String> myCategories) {
        this.myCategories = myCategories;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
