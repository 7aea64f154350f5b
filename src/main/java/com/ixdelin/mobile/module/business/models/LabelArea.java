/*
 * An Area holding a list of Brand labels, together with a title, a style number and public header
 * fields.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelArea extends Area {

    /**
     * Gson reads this list from "items" or the alternate "labels" key. HomeArea.getAreas adds the
     * area only when the list is non-empty.
     */
    @SerializedName(value = "items", alternate = {"labels"})
    private List<Brand> labels;
    private String titleName;
    private int labelsStyle;

    public List<Brand> getLabels() {
        return labels;
    }

    public void setLabels(List<Brand> labels) {
        this.labels = labels;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getLabelsStyle() {
        return labelsStyle;
    }

    public void setLabelsStyle(int labelsStyle) {
        this.labelsStyle = labelsStyle;
    }

    /**
     * These three header fields are public and have no accessors, unlike the fields above.
     */
    public String titleColor;

    public int headType;

    public String headImg;
}
