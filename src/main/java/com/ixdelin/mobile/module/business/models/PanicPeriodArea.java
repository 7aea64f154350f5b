package com.ixdelin.mobile.module.business.models;

/**
 * A home page area with flash-sale periods and their products.
 */
public class PanicPeriodArea extends Area {

    /** Whether one of the area's flash-sale periods has products to show. */
    public boolean hasPanicPeriodProducts() {
        if (getPanicPeriodList() != null) {
            for (PanicPeriod period : getPanicPeriodList()) {
                if (period.getProducts() != null && !period.getProducts().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public java.util.List<PanicPeriod> getPanicPeriods() {
        return getPanicPeriodList();
    }
}
