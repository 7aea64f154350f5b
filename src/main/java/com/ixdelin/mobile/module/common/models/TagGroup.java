package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A group of product tags, one row of GET product/tagGroup/allGroup.
 */
public class TagGroup {

    private String name;
    private List<ProductTag> productTagEntities;

    public String getName() {
        return name;
    }

    public List<ProductTag> getProductTagEntities() {
        return productTagEntities;
    }
}
