package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A multi-level shop category of the BBC mall, from GET malls/multi/category/{objectId}/client.
 */
public class CommonCategoryMongo {
    private String objectId;
    private String name;
    private String icon;
    private List<CommonCategoryMongo> children;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /** The categories one level down. */
    public List<CommonCategoryMongo> getChildren() {
        return children;
    }
}
