package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * The chapter list of a paid-knowledge product (mallProducts/knowledge/findChapters/...).
 */
public class ProductChapters implements Serializable {
    private List<Chapter> results;

    public List<Chapter> getResults() {
        return results;
    }
}
