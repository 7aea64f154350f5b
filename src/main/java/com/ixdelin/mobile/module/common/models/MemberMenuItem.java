package com.ixdelin.mobile.module.common.models;

/**
 * An entry of the member centre's menu: the page it opens, the name the app gave it and its
 * original name.
 */
public class MemberMenuItem {

    private String page;
    private String name;
    private String oname;

    public String getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public String getOname() {
        return oname;
    }
}
