/*
 * Read-only holder of a reservation category's id, name and icon string. No field has a setter or
 * constructor, so values arrive only through deserialization or reflection.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A category of reservation services.
 */
public class ReserveCategory implements Serializable {
    private int id;
    private String name;
    private String icon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
