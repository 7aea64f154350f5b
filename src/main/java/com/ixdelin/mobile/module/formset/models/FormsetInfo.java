package com.ixdelin.mobile.module.formset.models;

/**
 * One submission of a custom form by the member: the form's name and module, and its review
 * status (1 waiting, 2 passed, 3 not passed).
 */
public class FormsetInfo {

    private String objectId;
    private String name;
    private String module;
    private int status;
    private long createdAt;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getModule() {
        return module;
    }

    public int getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
