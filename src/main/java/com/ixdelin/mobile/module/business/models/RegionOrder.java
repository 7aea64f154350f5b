package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * An order of a region (area agent) listing: the order and what the agent earns on it.
 */
public class RegionOrder implements Serializable {
    private Order order;
    private Income regionAgentIncomeEntity;

    public Order getOrder() {
        return order;
    }

    public Income getRegionAgentIncomeEntity() {
        return regionAgentIncomeEntity;
    }

    /** The agent's income on one order, in cents. */
    public static class Income implements Serializable {
        private long income;

        public long getIncome() {
            return income;
        }
    }
}
