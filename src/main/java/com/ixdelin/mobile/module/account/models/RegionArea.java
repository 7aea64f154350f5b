package com.ixdelin.mobile.module.account.models;

/**
 * A district of the regional agent, by its zone code; the name shown comes from the district database.
 */
public class RegionArea {
    private int zoneCode;
    private String zoneName;

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
