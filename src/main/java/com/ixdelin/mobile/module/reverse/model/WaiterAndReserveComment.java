/*
 * Collects a member's review of one booking as a write-only object: setters fill the booking's id
 * and bill number, the anonymity flag, the comment on the booking and a nested rating of the staff
 * member. It is serializable, so it can be passed whole, and nothing here reads the fields back.
 */
package com.ixdelin.mobile.module.reverse.model;

import com.ixdelin.mobile.module.common.models.Comment;

import java.io.Serializable;

/**
 * A review of a booking and of the staff member who served it.
 */
public class WaiterAndReserveComment implements Serializable {
    private boolean anonymous;
    private String billNum;
    private int reserveId;
    private Comment reserveComment;
    /**
     * The staff rating travels next to the booking comment and stays null if its setter is never
     * called.
     */
    private ServerCommentBean serverComment;

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public void setReserveComment(Comment reserveComment) {
        this.reserveComment = reserveComment;
    }

    public void setServerComment(ServerCommentBean serverComment) {
        this.serverComment = serverComment;
    }

    /**
     * The stars and words for the staff member.
     */
    public static class ServerCommentBean implements Serializable {
        private int serverId;
        /**
         * Kept as a float, so fractional star values such as 4.5 pass through unchanged.
         */
        private float score;
        private String content;

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
