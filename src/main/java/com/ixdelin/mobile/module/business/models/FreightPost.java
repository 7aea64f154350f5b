/*
 * Carries what a freight fee is worked out from: the express choice, the zone code, and the
 * products with their counts. The caller fills it through the setters and sends it as the request
 * body; Item's fields have setters only and are not read here.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * The request body of a freight calculation (mall/freight/template/calc_fee).
 */
public class FreightPost {
    private int express;
    private int zoneCode;
    private List<Item> items;

    public int getExpress() {
        return express;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * One product and its count to send.
     */
    public static class Item {
        private String productId;
        private int count;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
