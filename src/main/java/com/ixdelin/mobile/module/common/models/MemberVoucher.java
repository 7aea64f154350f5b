package com.ixdelin.mobile.module.common.models;

/**
 * A voucher reserved for a member level, one row of
 * GET levels/getExclusiveVoucherByLevelId/{levelId}.
 */
public class MemberVoucher extends Voucher {
    /** The platform voucher this member's copy is of; orders name vouchers by it. */
    private String voucherId;
    /** Ticked in the order's voucher list (kept on the device only). */
    private boolean checked;

    public String getVoucherId() {
        return voucherId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
