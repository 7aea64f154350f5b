package com.ixdelin.mobile.module.common.models;

/**
 * The H5 domain configured for the app, from GET settings/domain. cName is the host name that
 * share links are built on; it is empty when no own domain is set.
 */
public class Domain {
    private String cName;

    public String getcName() {
        return cName;
    }
}
