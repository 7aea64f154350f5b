package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * An order's status history (mems/{memId}/mallOrders/trace/{orderId}): its steps, oldest first.
 */
public class OrderTrace {
    private List<Step> traces;

    public List<Step> getTraces() {
        return traces;
    }

    /** One step: the status the order reached, when, and the note written with it. */
    public static class Step {
        private int status;
        private long createdAt;
        private String remark;

        public int getStatus() {
            return status;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getRemark() {
            return remark;
        }
    }
}
