package com.ixdelin.mobile.module.common.models;

/**
 * The logistics trace of an order, from GET logistics/{memId}/{orderId}.
 */
public class ExpressDetail {
}
