package com.ixdelin.mobile.module.business.models.chainstores;

import com.ixdelin.mobile.module.common.models.BusinessShop;

/**
 * Posted when a store is picked from the chain store list; carries that store.
 */
public class OnStoreItemClickEvent {

    private final BusinessShop shop;

    public OnStoreItemClickEvent(BusinessShop shop) {
        this.shop = shop;
    }

    public BusinessShop getShop() {
        return shop;
    }
}
