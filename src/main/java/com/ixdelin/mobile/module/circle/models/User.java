package com.ixdelin.mobile.module.circle.models;

import java.io.Serializable;

/**
 * The author of a moment, as the moments list gives him.
 */
public class User implements Serializable {

    private String id;
    private String nickname;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
