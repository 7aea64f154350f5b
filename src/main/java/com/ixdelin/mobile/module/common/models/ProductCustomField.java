package com.ixdelin.mobile.module.common.models;

/**
 * A custom field the app shows on product pages: the product's customFields value under key,
 * written after text and followed by unit (e.g. "Weight: " 500 " g").
 */
public class ProductCustomField {
    private String key;
    private String text;
    private String unit;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getUnit() {
        return unit;
    }
}
