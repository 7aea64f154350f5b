package com.ixdelin.mobile.module.support.models;

import java.io.Serializable;

/**
 * The other side of a support chat: an agent as the chat screen gets it, or a member as
 * mems/{userId}/queryForOther answers. The auto-reply and welcome texts are null when unused.
 */
public class Member implements Serializable {

    private String id;
    private String icon;
    private String nickName;
    private boolean online;
    private String offLineAutoReplyMsg;
    private String welcomeMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public void setOffLineAutoReplyMsg(String offLineAutoReplyMsg) {
        this.offLineAutoReplyMsg = offLineAutoReplyMsg;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }
}
