package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A point of a shop's delivery area (lat, lng), with the radius in metres when the area is a
 * circle around the shop.
 */
public class DistScope implements Serializable {
    private double lat;
    private double lng;
    private double r;

    public DistScope(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getR() {
        return r;
    }
}
