package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Comment;

import java.util.List;

/**
 * The body of a review of an order's products (mallProducts/orderComment): the product reviews,
 * the order they belong to (orderInfor) and the review of its rider (distUserComment).
 */
public class MallCommentPost {
    private List<Comment> productComments;
    private OrderInfo orderInfor;
    private DistUserComment distUserComment;

    public void setProductComments(List<Comment> productComments) {
        this.productComments = productComments;
    }

    public void setOrderInfor(OrderInfo orderInfor) {
        this.orderInfor = orderInfor;
    }

    public void setDistUserComment(DistUserComment distUserComment) {
        this.distUserComment = distUserComment;
    }

    /** The reviewed order, by bill number. */
    public class OrderInfo {
        private String billNum;

        public void setBillNum(String billNum) {
            this.billNum = billNum;
        }
    }

    /** Stars (1 to 5) and words for the rider. */
    public class DistUserComment {
        private boolean anonymous;
        private float score;
        private String content;

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
