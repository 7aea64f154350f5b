package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A country or region with its phone dialing code, one row of GET tool/getSMS.
 */
public class CountryArea implements Serializable {
    /** The name shown in the app's language. */
    private String country;
    /** The Chinese name. */
    @SerializedName("cn")
    private String CN;
    /** The dialing code, e.g. "+86". */
    private String code;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCN() {
        return CN;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
