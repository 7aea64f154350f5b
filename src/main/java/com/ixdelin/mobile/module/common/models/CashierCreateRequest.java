package com.ixdelin.mobile.module.common.models;

/**
 * Body of the three cashier order posts; Gson writes it as the JSON request.
 */
public class CashierCreateRequest {
}
