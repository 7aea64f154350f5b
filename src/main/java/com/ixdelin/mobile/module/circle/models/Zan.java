/*
 * Holds one like, filled through setters by the parser; shuoId comes from the enclosing moment's
 * id rather than from the like's own JSON.
 */
package com.ixdelin.mobile.module.circle.models;

import java.io.Serializable;

/**
 * A like of a moment, by its user.
 */
public class Zan implements Serializable {

    private String objectId;
    private String shuoId;
    private User user;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getShuoId() {
        return shuoId;
    }

    public void setShuoId(String shuoId) {
        this.shuoId = shuoId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
