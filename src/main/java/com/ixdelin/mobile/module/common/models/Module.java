package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * One module of the main screen: its key, tab tag, titles, order (below 1000 a tab), icon and the
 * fragment class that shows it. MainActivity builds each fragment from fragmentClassFullName.
 */
public class Module implements Serializable {

    private String module;
    private String tag;
    private String title;
    private String navTitle;
    private int order;
    private int drawableResID;
    private String fragmentClassFullName;
    private boolean hiddenTitle;

    public Module(String module, String title, String navTitle, int order, int drawableResID,
                  String fragmentClassFullName, boolean hiddenTitle) {
        this.module = module;
        this.tag = module;
        this.title = title;
        this.navTitle = navTitle;
        this.order = order;
        this.drawableResID = drawableResID;
        this.fragmentClassFullName = fragmentClassFullName;
        this.hiddenTitle = hiddenTitle;
    }

    public String getModule() {
        return module;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getNavTitle() {
        return navTitle;
    }

    public int getOrder() {
        return order;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public String getFragmentClassFullName() {
        return fragmentClassFullName;
    }

    public boolean isHiddenTitle() {
        return hiddenTitle;
    }
}
