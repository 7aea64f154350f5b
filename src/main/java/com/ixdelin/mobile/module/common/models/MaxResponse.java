package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The list envelope the platform answers paged queries with; T is the type of one row.
 */
public class MaxResponse<T> {
    private List<T> results;
    private int count;
    /** For voucher lists: whether several of the vouchers may be used on one order. */
    private boolean batchUse;

    public boolean isBatchUse() {
        return batchUse;
    }

    public List<T> getResults() {
        return results;
    }

    /** How many rows match the query in all, not just this page. */
    public int getCount() {
        return count;
    }
}
