package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * One delivery mode of a freight template: its express code, the name the shop gives it, and the
 * zone codes it serves when the template is regional.
 */
public class FreightMode implements Serializable {
    private int express;
    private String alias;
    private List<String> regions;

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getRegions() {
        return regions;
    }
}
