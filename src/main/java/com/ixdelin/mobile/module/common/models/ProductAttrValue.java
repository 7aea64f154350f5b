package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * One value of a product spec: val is the text shown (e.g. "red"), key the id the price map is
 * keyed by.
 */
public class ProductAttrValue implements Serializable {
    private String val;
    private String key;

    public ProductAttrValue(String val, String key) {
        this.val = val;
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public String getKey() {
        return key;
    }
}
