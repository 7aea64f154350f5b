/*
 * Serializable record of one balance change for a member. It holds the amount used, the balance
 * left, use and channel types, creation and update times, a list of BalanceOutDetail entries, the
 * mall's name and a remark. Most fields have getters but no setters, so their values come from
 * deserialization rather than from calling code. Only amaMemberAuditCash and mallInfo can be set.
 * Every field is Serializable or primitive apart from the BalanceOutDetail list, whose element
 * type is defined elsewhere.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BalanceDetail implements Serializable {

    private String accountOrderNumber;
    private String id;
    private String memberId;
    private double useBalance;
    private String useType;
    private String channelType;
    private double surplusBalance;
    private long createdAt;
    private long updatedAt;
    private ArrayList<BalanceOutDetail> amaMemberAuditCash;
    private MallInfo mallInfo;
    /**
     * No getter or setter reads or writes this field; only reflection-based code such as a JSON
     * mapper can fill it.
     */
    private int variousId;
    private String remark;

    public String getRemark() {
        return remark;
    }

    public String getAccountOrderNumber() {
        return accountOrderNumber;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public double getSurplusBalance() {
        return surplusBalance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public double getUseBalance() {
        return useBalance;
    }

    public String getUseType() {
        return useType;
    }

    public ArrayList<BalanceOutDetail> getAmaMemberAuditCash() {
        return amaMemberAuditCash;
    }

    public void setAmaMemberAuditCash(ArrayList<BalanceOutDetail> amaMemberAuditCash) {
        this.amaMemberAuditCash = amaMemberAuditCash;
    }

    public MallInfo getMallInfo() {
        return mallInfo;
    }

    public void setMallInfo(MallInfo mallInfo) {
        this.mallInfo = mallInfo;
    }

    /**
     * The string leaves out mallInfo, variousId and remark, so log output built from it never
     * shows them.
     */
    @Override
    public String toString() {
        return "BalanceDetail{" +
                "accountOrderNumber='" + accountOrderNumber + '\'' +
                ", id='" + id + '\'' +
                ", memberId='" + memberId + '\'' +
                ", useBalance=" + useBalance +
                ", useType='" + useType + '\'' +
                ", channelType='" + channelType + '\'' +
                ", surplusBalance=" + surplusBalance +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", amaMemberAuditCash=" + amaMemberAuditCash +
                '}';
    }

    /**
     * Holds only the mall's name. It implements Serializable because Java serialization of a
     * BalanceDetail also writes the object stored in its mallInfo field.
     */
    public static class MallInfo implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
