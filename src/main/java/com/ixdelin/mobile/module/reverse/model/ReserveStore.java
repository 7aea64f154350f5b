/*
 * Holds a reservation store's id, name and address as read-only values; with no setters or
 * constructor, the fields can only be filled reflectively, as by deserialization.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A store where reservation items are served.
 */
public class ReserveStore implements Serializable {
    private String id;
    private String name;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
