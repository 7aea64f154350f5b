package com.ixdelin.mobile.module.support.models;

import java.util.List;

/**
 * The agents of the platform or of a mall, with the service hotline.
 */
public class CustomerServiceList {

    private String phoneNumber;
    private List<CustomerService> results;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<CustomerService> getResults() {
        return results;
    }
}
