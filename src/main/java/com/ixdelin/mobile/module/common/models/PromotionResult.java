package com.ixdelin.mobile.module.common.models;

/**
 * A promotion with one page of its products (mall/product/marketing/promotionProduct/{id}/client).
 */
public class PromotionResult {

    private MaxResponse<Product> products;

    public MaxResponse<Product> getProducts() {
        return products;
    }
}
