package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * A home page area of quick menu entries, shown in pages of quickMenuSize entries.
 */
public class QuickArea extends Area {

    private List<Quick> quicks;
    private int quickMenuSize;

    public List<Quick> getQuicks() {
        return quicks;
    }

    public void setQuicks(List<Quick> quicks) {
        this.quicks = quicks;
    }

    public int getQuickMenuSize() {
        return quickMenuSize;
    }

    public void setQuickMenuSize(int quickMenuSize) {
        this.quickMenuSize = quickMenuSize;
    }
}
