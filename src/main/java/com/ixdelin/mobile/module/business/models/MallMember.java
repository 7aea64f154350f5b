package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A member's binding to a shop's membership (mems/checkMemberBindStatus/{mallId}).
 */
public class MallMember implements Serializable {
    private String id;
    private String mallId;
    private boolean bind;
    private long balance;
    private MallMemberSetting mallMemberSetting;

    public String getId() {
        return id;
    }

    /** True once the member has joined the shop's membership. */
    public boolean isBind() {
        return bind;
    }

    /** The stored value in the shop, in cents. */
    public long getBalance() {
        return balance;
    }

    public MallMemberSetting getMallMemberSetting() {
        return mallMemberSetting;
    }

    /** A shop's membership settings (mallMember/setting/{mallId}), with its recharge agreement. */
    public static class MallMemberSetting implements Serializable {
        private String rechargeAgreementAlias;
        private String rechargeAgreement;
        private String balanceInstructions;

        public String getRechargeAgreementAlias() {
            return rechargeAgreementAlias;
        }

        public String getRechargeAgreement() {
            return rechargeAgreement;
        }

        public String getBalanceInstructions() {
            return balanceInstructions;
        }
    }
}
