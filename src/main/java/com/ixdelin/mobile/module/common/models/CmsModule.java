package com.ixdelin.mobile.module.common.models;

/**
 * An article (CMS) module, with the display options CmsFragment hands to CmsConfig.
 */
public class CmsModule extends Module {

    /** The app shows its articles by category, in layout 1 (category tabs). */
    private boolean showCategory = true;
    private int layout = 1;
    private int showAlias;
    private boolean topLevelCategoryDisplay;
    private int listLayout;

    public CmsModule(String module, String title, String navTitle, int order, int drawableResID,
                     String fragmentClassFullName, boolean hiddenTitle) {
        super(module, title, navTitle, order, drawableResID, fragmentClassFullName, hiddenTitle);
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public int getLayout() {
        return layout;
    }

    public int getShowAlias() {
        return showAlias;
    }

    public boolean isTopLevelCategoryDisplay() {
        return topLevelCategoryDisplay;
    }

    public int getListLayout() {
        return listLayout;
    }
}
