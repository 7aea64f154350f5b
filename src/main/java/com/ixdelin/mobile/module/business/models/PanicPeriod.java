package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A flash-sale (panic buying) period shown in a home page area.
 */
public class PanicPeriod implements Serializable {

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
