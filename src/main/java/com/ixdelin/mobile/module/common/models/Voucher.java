package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A voucher of the mall.
 */
public class Voucher implements Serializable {
    private String objectId;
    private String name;
    private int voucherType;
    private boolean manJian;
    private long manJianMoney;
    private long faceValue;
    private String discountStr;

    /**
     * 0 money off, 1 a discount.
     */
    public int getVoucherType() {
        return voucherType;
    }

    /**
     * Only from a spent amount (manJianMoney) on.
     */
    public boolean isManJian() {
        return manJian;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }

    public long getFaceValue() {
        return faceValue;
    }

    /**
     * The discount as shown, e.g. "8.5".
     */
    public String getDiscountStr() {
        return discountStr;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }
}
