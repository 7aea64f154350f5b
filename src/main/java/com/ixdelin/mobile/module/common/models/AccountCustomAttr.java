/*
 * Adds two boolean flags to CustomAttr; with no setters here, they stay false unless filled by
 * deserialization.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class AccountCustomAttr extends CustomAttr implements Serializable {
    private boolean registerShow;//是否显示注册按钮

    private boolean openShow;//是否显示开户按钮

    public boolean isRegisterShow() {
        return registerShow;
    }

    public boolean isOpenShow() {
        return openShow;
    }
}
