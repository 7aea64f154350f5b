package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A member level, from GET levels/client/{id} and the level lists. memberCodeBackground is the
 * image URL drawn behind the member card.
 */
public class MemberLevel implements Serializable {
    private String memberCodeBackground;
    private int id;
    private String name;
    /** The price of the level in cents. */
    private int amount;
    /** How long the level lasts in milliseconds; negative for no limit. */
    private long expireTime;
    /** The member discount in 1/10000 of the price (150 = 1.5%). */
    private Double memberPriceRatio;
    private boolean supportBalancePay;
    /** The id of the level below this one in the chain of levels; 0 for the lowest. */
    private int beforeMemberLevel;
    /** The picture of the level's benefits shown under its card. */
    private String memberLevelInterestPicture;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public Double getMemberPriceRatio() {
        return memberPriceRatio;
    }

    public boolean isSupportBalancePay() {
        return supportBalancePay;
    }

    public String getMemberCodeBackground() {
        return memberCodeBackground;
    }

    public int getBeforeMemberLevel() {
        return beforeMemberLevel;
    }

    public String getMemberLevelInterestPicture() {
        return memberLevelInterestPicture;
    }
}
