package com.ixdelin.mobile.module.reverse.model;

import java.util.List;

/**
 * One page of bookings and how many there are in all.
 */
public class ReserveOrderList {
    private List<ReserveOrder> results;
    private int count;

    public List<ReserveOrder> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
