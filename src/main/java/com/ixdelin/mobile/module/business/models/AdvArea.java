/*
 * Gson data model for an advertisement area. It adds a style code and a list of NewBanner entries
 * to the fields it inherits from Area.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.NewBanner;

import java.util.List;

/**
 * 广告区域
 */
public class AdvArea extends Area {
    private int advStyle;
    /**
     * Gson fills this list from a JSON key named either items or banners; when Gson writes the
     * object back out, it uses items.
     */
    @SerializedName(value = "items", alternate = "banners")
    private List<NewBanner> banners;

    public int getAdvStyle() {
        return advStyle;
    }

    public void setAdvStyle(int advStyle) {
        this.advStyle = advStyle;
    }

    public List<NewBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<NewBanner> banners) {
        this.banners = banners;
    }
}
