package com.ixdelin.mobile.module.business.models;

/**
 * A brand (label area) of the mall home page, from mall/homePage/client/labelsArea/{id}.
 */
public class Brand {

    private String objectId;
    private String name;
    private String logo;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
