package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One parcel of an order sent in several parts: its carrier (name and code) and tracking number.
 */
public class OrderSplit implements Serializable {
    private String expressAlias;
    private String expressCompanyCode;
    private String expressNum;

    public String getExpressAlias() {
        return expressAlias;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public String getExpressNum() {
        return expressNum;
    }
}
