/*
 * An Area carrying a list of ReserveCategory items that Gson reads from the "items" key; the list
 * stays null when that key is absent.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class HomeReserveLabelArea extends Area {
    @SerializedName("items")
    private List<ReserveCategory> items;

    public List<ReserveCategory> getItems() {
        return items;
    }

    public void setItems(List<ReserveCategory> items) {
        this.items = items;
    }
}
