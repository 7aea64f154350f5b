package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * The next popup voucher in the home page chain, from GET platform/marketing/popup/getNext.
 */
public class HomeNewPolicyVoucher implements Serializable {

    private String name;
    private List<Product> products;
    private List<Voucher> vouchers;

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }
}
