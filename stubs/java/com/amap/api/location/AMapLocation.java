// Stand-in for the AMap location SDK (a map service): a fix (a Location), or why there is none (error code 0 is a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private final String address;
    private String aoiName;
    private String adCode;

    public AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String city, String address) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        setLatitude(latitude);
        setLongitude(longitude);
        this.city = city;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    /** The area of interest (the place's name) and district code, as the test set them on the fix; no street. */
    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getStreet() {
        return null;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
