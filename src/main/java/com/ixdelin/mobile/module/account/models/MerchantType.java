package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;
import java.util.List;

/**
 * A kind of business a shop may apply for (res/raw/merchant_service_type): its name, its code and
 * the narrower kinds under it.
 */
public class MerchantType implements Serializable {
    private String text;
    private String value;
    private List<MerchantType> subtype;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public List<MerchantType> getSubtype() {
        return subtype;
    }
}
