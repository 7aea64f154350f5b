/*
 * Gson data model for a button area. It adds a list of ChannelData entries to the fields inherited
 * from Area.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 按钮区域模型
 */
public class ChannelArea extends Area{
    /**
     * Gson maps either an items key or a channels key onto this list.
     */
    @SerializedName(value = "items", alternate = "channels")
    private List<ChannelData> dataList;

    public List<ChannelData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ChannelData> dataList) {
        this.dataList = dataList;
    }
}
