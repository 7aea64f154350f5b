package com.ixdelin.mobile.module.circle.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member as the moments screens show him: the author of a moment, a commenter, a friend (with
 * the remark name the viewer gave him).
 */
public class User implements Serializable {

    private String id;
    @SerializedName("nickName")
    private String nickname;
    private String icon;
    private String background;
    private String signature;
    @SerializedName("remarkName")
    private String remarkname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The remark name the viewer gave him, else his own nickname. */
    public String getNickname() {
        return remarkname == null || remarkname.isEmpty() ? nickname : remarkname;
    }

    public String getTrueNickName() {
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

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }
}
