/*
 * Mutable, Serializable holder of one picked place: its name, address line, city, and position as
 * la and lo doubles, each with a plain getter and setter and no checks.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A place picked near the member: its name, address line, city and position.
 */
public class LocationAddress implements Serializable {
    private String name;
    private String detail;
    private String city;
    /**
     * la and lo default to 0.0 until set, and their setters accept any double with no range check.
     */
    private double la;
    private double lo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }
}
