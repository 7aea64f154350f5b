package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;

/**
 * A cashier desk: who is paid, its discount (discountRatio is the percentage taken off, used while
 * discountSwitch is on), how amounts are entered (paymentTypes "1" typed, "2" quick amounts), the
 * channels it takes (channelTypes "1" points, "2" balance, "3" third party) and the third-party
 * pay types.
 */
public class CashierDeskInfo {

    private String objectId;
    private String name;
    private String logo;
    private String desc;
    private String tel;
    private String payAlias;
    private boolean discountSwitch;
    private String discountRatio;
    private ArrayList<String> payTypes;
    private ArrayList<String> channelTypes;
    private ArrayList<String> paymentTypes;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public String getTel() {
        return tel;
    }

    public String getPayAlias() {
        return payAlias;
    }

    public boolean isDiscountSwitch() {
        return discountSwitch;
    }

    public String getDiscountRatio() {
        return discountRatio;
    }

    public ArrayList<String> getPayTypes() {
        return payTypes;
    }

    public ArrayList<String> getChannelTypes() {
        return channelTypes;
    }

    public ArrayList<String> getPaymentTypes() {
        return paymentTypes;
    }
}
