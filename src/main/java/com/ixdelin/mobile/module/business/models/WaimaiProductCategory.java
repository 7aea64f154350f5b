/*
 * Holds one category's id, name and products behind getters only; with no setters or constructor,
 * each getter returns null until the fields are filled from outside the class.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A takeaway shop's category with its products (mallCategory/products/client/{mallId}).
 */
public class WaimaiProductCategory {
    private String id;
    private String name;
    private List<Product> products;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }
}
