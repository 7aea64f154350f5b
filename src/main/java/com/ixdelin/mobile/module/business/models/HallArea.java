/*
 * An Area with a header (type, image, title and title colour), a hall style, a line count and a
 * list of Hall entries. Gson fills the list from either a "data" or an "items" key, so both
 * payload shapes land in the same field.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HallArea extends Area {

    private int headType;
    private String headImg;
    private String titleName;
    private int conferenceHallStyle;
    /**
     * lineNumber has no range check; any int can be stored and read back.
     */
    private int lineNumber;

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    /**
     * If a payload carries both "data" and "items", Gson keeps whichever key it reads last.
     */
    @SerializedName(value = "data", alternate = {"items"})
    private List<Hall> data;

    public List<Hall> getData() {
        return data;
    }

    public void setData(List<Hall> data) {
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

    public String getTitleName() {
        return titleName;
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

    private String titleColor;

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * A public-field entry for one hall: its category, image, name, enabled flag, type, sort key,
     * jump target and background settings. Nothing here orders entries by sort; the value is only
     * carried along.
     */
    public static class Hall {
        public int categoryId;
        public String masterGraph;
        public String name;
        public boolean enable;
        public int type;
        public String recommendArea;
        public int sort;
        public String jumpUrl;
        public String bgType;
        public String bgImg;
        public String bgColor;
    }
}
