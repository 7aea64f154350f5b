package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * One step of a withdrawal's audit: its status type (1 waiting ... 7 transfer failed), the way it is
 * paid out (01 card, 02 Alipay, 03 WeChat), a reason when refused, and when (ISO 8601 text).
 */
public class BalanceOutDetail implements Serializable {
    private int type;
    private String applyType;
    private String reason;
    private String createdAt;

    public int getType() {
        return type;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getReason() {
        return reason;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
