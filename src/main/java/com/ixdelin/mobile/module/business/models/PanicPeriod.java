package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A flash-sale (panic buying) period shown in a home page area.
 */
public class PanicPeriod implements Serializable {

    private int id;
    /** When the period starts and ends, in ms since the epoch. */
    private long start;
    private long end;
    private List<Product> products;

    public int getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public List<Product> getProducts() {
        return products;
    }
}
