package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The list envelope the platform answers paged queries with; T is the type of one row.
 */
public class MaxResponse<T> {
    private List<T> results;

    public List<T> getResults() {
        return results;
    }
}
