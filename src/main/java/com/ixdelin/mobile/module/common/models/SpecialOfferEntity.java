/*
 * Holds a Promotion list and a product id list. Each getter returns the stored list itself, or
 * null when it was never filled.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;

public class SpecialOfferEntity {

    /**
     * productIds : []
     * info : []
     */

    private ArrayList<Promotion> info;
    private ArrayList<String> productIds;

    public ArrayList<Promotion> getInfo() {
        return info;
    }

    public ArrayList<String> getProductIds() {
        return productIds;
    }
}
