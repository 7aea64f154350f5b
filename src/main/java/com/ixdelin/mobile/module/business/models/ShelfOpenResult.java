/*
 * Reads a shelf-opening response made of a code, a message and a nested Data block, and exposes
 * the Data fields through flat getters on the outer object. Each Data getter reads data directly,
 * so calling one when data is null throws NullPointerException.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import java.util.ArrayList;

public class ShelfOpenResult {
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

    public String getCodeForDeliveryman() {
        return data.codeForDeliveryman;
    }

    public String getQrcode() {
        return data.qrcode;
    }

    public String getState() {
        return data.state;
    }

    /**
     * Maps the cabinet status text to a number: CREATED gives 1, REPLENISHMENT_PENDING 2,
     * REPLENISHMENT_DONE 3 and DONE 4. The comparison is case-sensitive, and null or any other
     * text gives 0.
     */
    public int getCabinetStatus() {
        if (TextUtils.equals(data.cabinetStatus, "CREATED")) {
            return 1;
        } else if (TextUtils.equals(data.cabinetStatus, "REPLENISHMENT_PENDING")) {
            return 2;
        } else if (TextUtils.equals(data.cabinetStatus, "REPLENISHMENT_DONE")) {
            return 3;
        } else if (TextUtils.equals(data.cabinetStatus, "DONE")) {
            return 4;
        }
        return 0;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this result.
     */
    public ArrayList<String> getShelves() {
        return data.shelves;
    }

    private class Data {
        private String billNum;// 支付单号
        private String qrcode;// 开货柜二维码
        private String state;// "CREATED","CANCELLED",
        private String cabinetStatus;// "CREATED", CREATED：创建订单 REPLENISHMENT_PENDING：待补货 REPLENISHMENT_DONE：已补货 DONE：完成
        private ArrayList<String> shelves;// 15,16(用号表示)，11
        private String codeForDeliveryman;// 物流编号
    }
}
