package com.ixdelin.mobile.module.common.widget.wheel.model;

/**
 * A city of the district database: its zone code and name.
 */
public class CityItem {
    public String code;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
