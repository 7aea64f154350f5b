package com.ixdelin.mobile.module.common.widget.wheel.model;

/**
 * A province of the district database: its zone code and name.
 */
public class ProvinceItem {
    public String code;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
