/*
 * Holds one int layout style, readable only, with no setter.
 */
package com.ixdelin.mobile.module.common.models;

public class BBCSetting {
    private int bbc_layout_style;

    public int getBbc_layout_style() {
        return bbc_layout_style;
    }
}
