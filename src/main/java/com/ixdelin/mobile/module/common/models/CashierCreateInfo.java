package com.ixdelin.mobile.module.common.models;

/**
 * The order created by one of the cashier posts (payComponent/client, mall/cashier/order, cashier).
 */
public class CashierCreateInfo {
}
