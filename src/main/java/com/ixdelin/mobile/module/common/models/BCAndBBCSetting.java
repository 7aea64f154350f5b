/*
 * Holds four independent int layout styles, for category and third-level category in the bbc and
 * b2c groups, each with a plain getter and setter; unset values read as 0.
 */
package com.ixdelin.mobile.module.common.models;

public class BCAndBBCSetting {
    /**
     * The snake_case field names are kept, so any mapper that matches keys by field name needs
     * these exact spellings.
     */
    private int bbc_category_layout_style;
    private int bbc_third_category_layout_style;
    /**
     * The b2c pair mirrors the bbc pair but is stored separately.
     */
    private int b2c_category_layout_style;
    private int b2c_third_category_layout_style;

    public int getBbc_category_layout_style() {
        return bbc_category_layout_style;
    }

    public void setBbc_category_layout_style(int bbc_category_layout_style) {
        this.bbc_category_layout_style = bbc_category_layout_style;
    }

    public int getBbc_third_category_layout_style() {
        return bbc_third_category_layout_style;
    }

    public void setBbc_third_category_layout_style(int bbc_third_category_layout_style) {
        this.bbc_third_category_layout_style = bbc_third_category_layout_style;
    }

    public int getB2c_category_layout_style() {
        return b2c_category_layout_style;
    }

    public void setB2c_category_layout_style(int b2c_category_layout_style) {
        this.b2c_category_layout_style = b2c_category_layout_style;
    }

    public int getB2c_third_category_layout_style() {
        return b2c_third_category_layout_style;
    }

    public void setB2c_third_category_layout_style(int b2c_third_category_layout_style) {
        this.b2c_third_category_layout_style = b2c_third_category_layout_style;
    }
}
