package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One change of the member's balance (cents): what it was (useType "01" recharge, "02" withdrawal,
 * "04" purchase ...), the shop it concerns, the pay channel, the balance left after it, and the audit
 * steps of a withdrawal.
 */
public class BalanceDetail implements Serializable {
    private String useType;
    private long useBalance;
    private long surplusBalance;
    private long createdAt;
    private String channelType;
    private String accountOrderNumber;
    private String remark;
    private MallInfo mallInfo;
    private ArrayList<BalanceOutDetail> amaMemberAuditCash;

    public String getUseType() {
        return useType;
    }

    public long getUseBalance() {
        return useBalance;
    }

    public long getSurplusBalance() {
        return surplusBalance;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getAccountOrderNumber() {
        return accountOrderNumber;
    }

    public String getRemark() {
        return remark;
    }

    public MallInfo getMallInfo() {
        return mallInfo;
    }

    public ArrayList<BalanceOutDetail> getAmaMemberAuditCash() {
        return amaMemberAuditCash;
    }

    public static class MallInfo implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
