/*
 * Holds one reservation-service area of a shop home page as Gson reads it from JSON: the wrapped
 * services plus the header and layout settings (header type and image, title text and colour, hall
 * style, line number). Each entry wraps one ReserveItem, so callers reach a service through
 * getData() and then getMallReserve().
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * A shop home area of reservation services (store visual management): the services and how the
 * area's header is drawn.
 */
public class ShopReserveProduct extends Area {

    /**
     * Gson fills this from the JSON key "data", or from "items" when that key appears instead;
     * writing back always uses "data".
     */
    @SerializedName(alternate = "items", value = "data")
    private List<ReservePack> data;
    private int headType;
    private String headImg;
    private String titleName;
    private String titleColor;
    private int conferenceHallStyle;
    private int lineNumber;

    public List<ReservePack> getData() {
        return data;
    }

    public void setData(List<ReservePack> data) {
        this.data = data;
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * A null or empty title comes back as "", so a caller can put it on a view without a null
     * check.
     */
    public String getTitleName() {
        return TextUtils.isEmpty(titleName) ? "" : titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getConferenceHallStyle() {
        return conferenceHallStyle;
    }

    public void setConferenceHallStyle(int conferenceHallStyle) {
        this.conferenceHallStyle = conferenceHallStyle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    /** One reservation service of the area, as the store visual management wraps it. */
    public static class ReservePack {
        /**
         * Left null by Gson when the entry's JSON has no mallReserve.
         */
        private ReserveItem mallReserve;

        public ReserveItem getMallReserve() {
            return mallReserve;
        }
    }
}
