package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A voucher reserved for a member level, one row of
 * GET levels/getExclusiveVoucherByLevelId/{levelId}.
 */
public class MemberVoucher extends Voucher {
    /** The platform voucher this member's copy is of; orders name vouchers by it. */
    private String voucherId;
    /** Ticked in the order's voucher list (kept on the device only). */
    private boolean checked;
    /** 1 used, 2 usable, 3 rescinded, 4 used up, 5 to be claimed, 6 claimed, 30 expired. */
    private int status;
    /** 1 usable on every product (or reservation), else on some. */
    private int voucherUseType;
    /** 2 for reservations, else for products. */
    private int giveItemType;
    /** 2 given by the platform, else by a shop (mallName). */
    private int giveSource;
    /** 1 every shop, 2 some shops. */
    private int mallType;
    private String mallName;
    /** 1: valid for effectiveDays from when it is claimed; else in voucherEffectiveTimes. */
    private int voucherEffectiveDateType;
    private int effectiveDays;
    private List<VoucherEffectiveTime> voucherEffectiveTimes;
    private String voucherDescribe;
    private String rescindRemark;

    public String getVoucherId() {
        return voucherId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getStatus() {
        return status;
    }

    public int getVoucherUseType() {
        return voucherUseType;
    }

    public long getVoucherFaceValue() {
        return getFaceValue();
    }

    public String getVoucherName() {
        return getName();
    }

    public int getGiveItemType() {
        return giveItemType;
    }

    public int getGiveSource() {
        return giveSource;
    }

    public int getMallType() {
        return mallType;
    }

    public String getMallName() {
        return mallName;
    }

    public int getVoucherEffectiveDateType() {
        return voucherEffectiveDateType;
    }

    public int getEffectiveDays() {
        return effectiveDays;
    }

    public List<VoucherEffectiveTime> getVoucherEffectiveTimes() {
        return voucherEffectiveTimes;
    }

    public String getVoucherDescribe() {
        return voucherDescribe;
    }

    public String getRescindRemark() {
        return rescindRemark;
    }
}
