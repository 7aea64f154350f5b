// Stand-in for the AMap search SDK (a map service): the address of a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String city;

    public RegeocodeAddress(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
