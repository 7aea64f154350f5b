package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * The platform invoice setting, GET settings/mall/invoice: show is 1 when orders may ask for an
 * invoice, list holds the invoice contents to choose from.
 */
public class Receipt implements Serializable {
    private int show;
    private List<String> list;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
