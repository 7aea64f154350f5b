package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A category with its second level, from GET category/client/simple/{id} and the BBC variant.
 */
public class SecondCategory {
    private int id;
    private String name;
    private String icon;
    /** How the category opens: 1 or 2 its sub-categories (SuperCategoryActivity, two parent types), else its products. */
    private int flag;
    private int prodCount;
    private List<SecondCategory> children;
    private List<SecondCategory> secondary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public int getFlag() {
        return flag;
    }

    /** How many products it holds. */
    public int getProdCount() {
        return prodCount;
    }

    /** Its sub-categories (platform category tree). */
    public List<SecondCategory> getChildren() {
        return children;
    }

    /** Its second-level categories (mallCategory/{id}/secondary). */
    public List<SecondCategory> getSecondary() {
        return secondary;
    }
}
