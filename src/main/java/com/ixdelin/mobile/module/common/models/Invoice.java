package com.ixdelin.mobile.module.common.models;

/**
 * The invoice a member used last, from GET mems/{type}/{memberId}/getLastInvoice.
 */
public class Invoice {
}
