package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A home page area of products (recommended, new, flash sale, group ...): one page of its
 * products and how many it holds in all.
 */
public class ProductArea extends Area {

    private List<Product> products;
    private int productCount;

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public int getProductCount() {
        return productCount;
    }
}
