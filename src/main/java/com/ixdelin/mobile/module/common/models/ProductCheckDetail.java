package com.ixdelin.mobile.module.common.models;

/**
 * An item of a write-off (charge-off) order list, one row of
 * GET allOrders/{orderType}/chargeOffList.
 */
public class ProductCheckDetail {
}
