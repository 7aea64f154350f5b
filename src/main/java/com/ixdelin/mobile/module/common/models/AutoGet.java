/*
 * Holds a string autoGet, a boolean isGet and an int popupType behind plain accessors; the
 * boolean's accessors are named isGet and setGet.
 */
package com.ixdelin.mobile.module.common.models;

public class AutoGet {
    private String autoGet;
    private boolean isGet;
    private int popupType;

    public String getAutoGet() {
        return autoGet;
    }

    public void setAutoGet(String autoGet) {
        this.autoGet = autoGet;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setGet(boolean get) {
        isGet = get;
    }

    public int getPopupType() {
        return popupType;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }
}
