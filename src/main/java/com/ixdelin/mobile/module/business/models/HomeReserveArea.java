package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * A home page area listing reservation services.
 */
public class HomeReserveArea extends Area {

    private List<ReserveItem> items;

    public List<ReserveItem> getItems() {
        return items;
    }
}
