package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The cashier desks of the platform, from GET cashier/desk.
 */
public class CashierDeskResponse {

    private List<CashierDeskInfo> results;

    public List<CashierDeskInfo> getResults() {
        return results;
    }
}
