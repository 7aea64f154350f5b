package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of cashier desk orders, with the count of all that match.
 */
public class CashierListInfo {

    private int count;
    private List<CashierCreateInfo> results;

    public int getCount() {
        return count;
    }

    public List<CashierCreateInfo> getResults() {
        return results == null ? new ArrayList<CashierCreateInfo>() : results;
    }
}
