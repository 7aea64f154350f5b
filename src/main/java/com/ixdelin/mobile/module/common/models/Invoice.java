package com.ixdelin.mobile.module.common.models;

/**
 * The invoice a member used last, from GET mems/{type}/{memberId}/getLastInvoice.
 */
public class Invoice {
    /** 2 when the member asked for a company (VAT) invoice. */
    public int invoice;
    public String invoiceType;
    public String invoiceHead;
    public String invoiceNum;
    public String invoiceContent;
    public String invoiceCompanyRegisteAddress;
    public String invoiceCompanyRegistePhone;
    public String invoiceCompanyBank;
    public String invoiceCompanyBankNum;
}
