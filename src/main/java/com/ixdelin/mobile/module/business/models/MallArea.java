/*
 * An Area holding a list of BusinessShop malls, filled by Gson from "items" or the alternate
 * "malls" key; HomeArea.getAreas adds it only when that list is non-empty.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

public class MallArea extends Area {

    @SerializedName(value = "items", alternate = {"malls"})
    private List<BusinessShop> malls;

    public List<BusinessShop> getMalls() {
        return malls;
    }

    public void setMalls(List<BusinessShop> malls) {
        this.malls = malls;
    }
}
