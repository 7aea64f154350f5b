package com.ixdelin.mobile.module.common.models;

import java.util.List;
import java.io.Serializable;

/**
 * The group-buy rule of a product.
 */
public class GroupRule implements Serializable {
    private List<PriceRule> priceRules;

    /**
     * Price tiers by the number of members in a group.
     */
    public List<PriceRule> getPriceRules() {
        return priceRules;
    }

    /**
     * From floor members up to (not including) ceil members, or without an end when ceil is -1,
     * the group price is price (cents).
     */
    public static class PriceRule implements Serializable {
        private int floor;
        private int ceil;
        private int price;

        public int getFloor() {
            return floor;
        }

        public int getCeil() {
            return ceil;
        }

        public int getPrice() {
            return price;
        }
    }
}
