package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * A home page area of quick menu entries, shown in pages of quickMenuSize entries.
 */
public class QuickArea extends Area {

    private List<Quick> quicks;
    private int quickMenuSize;
    /** 1: five entries a row, else four. */
    private int quickMenuSingleMax;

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

    public int getQuickMenuSingleMax() {
        return quickMenuSingleMax;
    }

    public void setQuickMenuSingleMax(int quickMenuSingleMax) {
        this.quickMenuSingleMax = quickMenuSingleMax;
    }
}
