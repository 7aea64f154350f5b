package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A tag shown on a product.
 */
public class ProductTag implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
