package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A field the platform asks buyers to fill in on orders (e.g. "ID number"): its key in the order's
 * customFields, the name shown, whether it must be filled, and the value(s) given.
 */
public class ProductOrderCustomAttr implements Serializable {
    private String key;
    private String name;
    private boolean required;
    private List<String> value;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    private boolean allowUserEdit = true;
    private boolean onlyConsoleFillInSwitch;

    /** Whether the buyer may still change the value after ordering. */
    public boolean isAllowUserEdit() {
        return allowUserEdit;
    }

    /** Whether only the shop's console fills this field in. */
    public boolean isOnlyConsoleFillInSwitch() {
        return onlyConsoleFillInSwitch;
    }
}
