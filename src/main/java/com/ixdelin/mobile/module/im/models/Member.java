package com.ixdelin.mobile.module.im.models;

import java.io.Serializable;

/**
 * A member found by the people search, handed to the profile screen.
 */
public class Member implements Serializable {

    private String id;
    private String nickName;
    private String phone;
    private String icon;
    private String signature;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getIcon() {
        return icon;
    }

    public String getSignature() {
        return signature;
    }
}
