/*
 * Plain model of a shop with its address, logo, name, id, distance and vouchers.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.List;

public class VoucherShop {

    public String address;
    public String logo;
    public String name;
    public String objectId;
    public float distance;
    public List<CenterVoucher> vouchers;
}
