/*
 * Describes one customer-service agent as returned by the server and then decorated on the device.
 * The transient fields are skipped by both Java and Gson serialization, so each freshly parsed
 * object starts with them false or 0 until their setters run. The auto-reply and welcome texts
 * come with separate enable flags; ChatActivity copies the auto-reply only when its flag is on.
 */
package com.ixdelin.mobile.module.support.models;

/**
 * A customer-service agent (help/cu_service_new or help/mall_cu_service_new). objectId is also the
 * agent's IM id; online, lastMessageTs and hasUnreadMessage are filled on the device from IM.
 */
public class CustomerService {

    private String objectId;
    private String name;
    private String icon;
    private String description;
    private String updatedAt;
    private boolean offLineAutoReplyMsgEnable;
    private String offLineAutoReplyMsg;
    private boolean welcomeMsgEnable;
    private String welcomeMsg;
    private transient boolean online;
    private transient long lastMessageTs;
    private transient boolean hasUnreadMessage;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        // Null becomes an empty string, so callers can show or measure the description without a
        // check.
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isOffLineAutoReplyMsgEnable() {
        return offLineAutoReplyMsgEnable;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public boolean isWelcomeMsgEnable() {
        return welcomeMsgEnable;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getLastMessageTs() {
        return lastMessageTs;
    }

    public void setLastMessageTs(long lastMessageTs) {
        this.lastMessageTs = lastMessageTs;
    }

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setHasUnreadMessage(boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    @Override
    public String toString() {
        // For example, name Desk with id a1 prints as Desk (a1); a missing name prints as null.
        return name + " (" + objectId + ")";
    }
}
