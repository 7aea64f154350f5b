/*
 * Gson data model for a strip-banner area. It adds a banner style code and a list of NewBanner
 * entries to the fields inherited from Area.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.NewBanner;

import java.util.List;

/**
 * 横条广告模型
 */
public class BannerArea extends Area{
    private int bannerStyle;
    /**
     * Gson accepts either an items key or a banners key for this list, and writes it out as items.
     */
    @SerializedName(value = "items", alternate = "banners")
    private List<NewBanner> banners;

    public List<NewBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<NewBanner> banners) {
        this.banners = banners;
    }

    public int getBannerStyle() {
        return bannerStyle;
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }
}
