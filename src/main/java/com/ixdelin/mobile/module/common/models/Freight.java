package com.ixdelin.mobile.module.common.models;

import java.util.List;
import java.io.Serializable;

/**
 * The freight template of a product.
 */
public class Freight implements Serializable {
    private boolean free;
    private boolean regionSupport;
    private List<String> regions;
    private int deliverTime;
    private List<FreightMode> freightModes;

    public List<FreightMode> getFreightModes() {
        return freightModes;
    }

    /**
     * The modes that serve the zone (for regional templates).
     */
    public List<FreightMode> getModeList(String zoneCode) {
        List<FreightMode> modes = new java.util.ArrayList<>();
        if (freightModes != null) {
            for (FreightMode mode : freightModes) {
                if (mode.getRegions() != null && mode.getRegions().contains(zoneCode)) {
                    modes.add(mode);
                }
            }
        }
        return modes;
    }

    /**
     * Free delivery everywhere.
     */
    public boolean isFree() {
        return free;
    }

    /**
     * Delivered only to the zones listed.
     */
    public boolean isRegionSupport() {
        return regionSupport;
    }

    public List<String> getRegions() {
        return regions;
    }

    /**
     * Minutes until delivery.
     */
    public int getDeliverTime() {
        return deliverTime;
    }

    /**
     * Whether the freight template delivers to a zone code.
     */
    public boolean contain(String zoneCode) {
        return regions != null && regions.contains(zoneCode);
    }
}
