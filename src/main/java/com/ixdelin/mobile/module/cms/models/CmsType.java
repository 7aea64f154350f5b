package com.ixdelin.mobile.module.cms.models;

/**
 * An article category; an empty id stands for the index page. selected marks the page shown.
 */
public class CmsType {

    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CmsType{id=" + id + ", name=" + name + ", selected=" + selected + "}";
    }
}
