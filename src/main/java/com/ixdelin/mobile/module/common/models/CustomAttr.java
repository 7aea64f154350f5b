package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product spec (e.g. colour) with its values, as in the product's customAttr JSON:
 * {"id": .., "text": .., "val": [{"val": .., "key": ..}, ..]}.
 */
public class CustomAttr implements Serializable {
    private String id;
    private String text;
    private List<ProductAttrValue> val;

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Appends one value to the spec, in the order the values are offered.
     */
    public void addVal(String value, String key) {
        if (val == null) {
            val = new ArrayList<>();
        }
        val.add(new ProductAttrValue(value, key));
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<ProductAttrValue> getVal() {
        return val;
    }
}
