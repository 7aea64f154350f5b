package com.ixdelin.mobile.module.common.models;

/**
 * The cashier desks of the platform, from GET cashier/desk.
 */
public class CashierDeskResponse {
}
