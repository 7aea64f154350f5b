package com.ixdelin.mobile.module.business.models;

/**
 * A product category of one shop.
 */
public class ShopCategory {
    private String name;

    public String getName() {
        return name;
    }
}
