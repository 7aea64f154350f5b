package com.ixdelin.mobile.module.common.models;

/**
 * A voucher reserved for a member level, one row of
 * GET levels/getExclusiveVoucherByLevelId/{levelId}.
 */
public class MemberVoucher implements java.io.Serializable {
}
