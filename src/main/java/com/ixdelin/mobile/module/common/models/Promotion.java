package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * One rule of a mall's special offer (promotion): type 1 full reduction, 2 discount, 3 voucher,
 * 4 giveaway, 7 flash price. conditionsAmount is the threshold in cents; preferential is the
 * reduction in cents, or the discount, as the server writes it.
 */
public class Promotion implements Serializable {
    private int type;
    private int conditionsAmount;
    private String preferential;
    private String specialOfferObjectId;
    private String title;

    public int getType() {
        return type;
    }

    public int getConditionsAmount() {
        return conditionsAmount;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getSpecialOfferObjectId() {
        return specialOfferObjectId;
    }

    public String getTitle() {
        return title;
    }
}
