package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * One page of a member's delivery addresses, as answered by GET mems/{memberId}/addresses.
 */
public class AddressList {

    private List<Address> results;
    private int count;

    public List<Address> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
