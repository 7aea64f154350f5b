package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A delivery area of the mall (mall/areaManage/client): a named zone the member picks to shop in,
 * with its district code and centre. Serializable, so a pick travels back in an intent.
 */
public class GeoArea implements Serializable {

    private String objectId;
    private String name;
    private String zoneCode;
    private double latitude;
    private double longitude;
    private String firstLetter;
    private String cityName;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    /** The city the area lies in. */
    public String getCityName() {
        return cityName;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The letter the area is filed under in the city list: the platform's, else the name's first. */
    public String getFirstLetter() {
        if (firstLetter != null && !firstLetter.isEmpty()) {
            return firstLetter;
        }
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }
}
