// Stand-in for the AMap search SDK (a map service): the answer to a geocoding question.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
