package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * The vouchers of the home page popup, from GET voucher/popup/config/client; popupType 1 shows
 * the popup.
 */
public class HomeVoucherResponse implements Serializable {
    private int popupType;
    private List<MemberVoucher> vouchers;
    private List<String> voucherIds;

    public int getPopupType() {
        return popupType;
    }

    public List<MemberVoucher> getVouchers() {
        return vouchers;
    }

    public List<String> getVoucherIds() {
        return voucherIds;
    }
}
