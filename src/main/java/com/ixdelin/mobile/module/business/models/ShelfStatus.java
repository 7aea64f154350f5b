/*
 * Holds a shelf status response and turns its state text into a number through getState, using the
 * same 1 to 4 mapping as the cabinet status in ShelfOpenResult.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

public class ShelfStatus {
    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBillNum() {
        return data.billNum;
    }

    /**
     * For example, REPLENISHMENT_DONE gives 3, and unknown or null state text gives 0; a null data
     * block throws before any comparison is made.
     */
    public int getState() {
        if (TextUtils.equals(data.state, "CREATED")) {
            return 1;
        } else if (TextUtils.equals(data.state, "REPLENISHMENT_PENDING")) {
            return 2;
        } else if (TextUtils.equals(data.state, "REPLENISHMENT_DONE")) {
            return 3;
        } else if (TextUtils.equals(data.state, "DONE")) {
            return 4;
        }
        return 0;
    }

    private class Data {
        private String billNum;// 支付单号
        private String state;// CREATED：创建订单 REPLENISHMENT_PENDING：待补货 REPLENISHMENT_DONE：已补货 DONE：完成
    }
}
