// Stand-in for the AMap search SDK (a map service): a reverse-geocoding question (the city of a point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String coordType) {
    }
}
