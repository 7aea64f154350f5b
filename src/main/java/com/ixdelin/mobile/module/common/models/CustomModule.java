package com.ixdelin.mobile.module.common.models;

/**
 * A module the app builder configured itself (a custom form page): the module key names the form.
 */
public class CustomModule extends Module {

    public CustomModule(String module, String title, String navTitle, int order, int drawableResID,
                        String fragmentClassFullName, boolean hiddenTitle) {
        super(module, title, navTitle, order, drawableResID, fragmentClassFullName, hiddenTitle);
    }
}
