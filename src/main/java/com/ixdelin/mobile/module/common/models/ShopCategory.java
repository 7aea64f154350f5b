/*
 * Models a category with a name, objectId, parent string and a secondary list of further
 * ShopCategory objects, so categories nest. Only getters exist: an instance made with new has
 * every field null.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

public class ShopCategory implements Serializable {

    private String parent;
    private List<ShopCategory> secondary;
    private String name;
    private String objectId;

    public String getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public List<ShopCategory> getSecondary() {
        return secondary;
    }
}
