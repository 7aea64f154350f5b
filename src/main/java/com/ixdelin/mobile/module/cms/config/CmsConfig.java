/*
 * Holds the article module's display settings in static fields, so there is one copy per process,
 * shared by every page that reads it, and the value set last wins. The setters store what they are
 * given without checks, and the getters return it as is. Only getIndexTitle computes anything: it
 * looks up a string resource through the CommonLibApp instance.
 */
package com.ixdelin.mobile.module.cms.config;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.common.CommonLibApp;

/**
 * Display settings of the article module, copied from its CmsModule when CmsFragment is created
 * and read by the pages it shows.
 */
public class CmsConfig {

    /**
     * Until the setters run, readers see these defaults: module "cms", showCategory true, layout
     * 1, and 0 or false for the other fields.
     */
    private static String module = "cms";
    private static boolean showCategory = true;
    private static int layout = 1;
    private static int showAlias;
    private static boolean topLevelCategoryDisplay;
    private static int listLayout;
    private static boolean showIndex;

    public static String getModule() {
        return module;
    }

    public static void setModule(String module) {
        CmsConfig.module = module;
    }

    public static boolean isShowCategory() {
        return showCategory;
    }

    public static void setShowCategory(boolean showCategory) {
        CmsConfig.showCategory = showCategory;
    }

    public static int getLayout() {
        return layout;
    }

    public static void setLayout(int layout) {
        CmsConfig.layout = layout;
    }

    public static int getShowAlias() {
        return showAlias;
    }

    public static void setShowAlias(int showAlias) {
        CmsConfig.showAlias = showAlias;
    }

    public static boolean isTopLevelCategoryDisplay() {
        return topLevelCategoryDisplay;
    }

    public static void setTopLevelCategoryDisplay(boolean topLevelCategoryDisplay) {
        CmsConfig.topLevelCategoryDisplay = topLevelCategoryDisplay;
    }

    public static int getListLayout() {
        return listLayout;
    }

    public static void setListLayout(int listLayout) {
        CmsConfig.listLayout = listLayout;
    }

    public static boolean isShowIndex() {
        return showIndex;
    }

    public static void setShowIndex(boolean showIndex) {
        CmsConfig.showIndex = showIndex;
    }

    /** Title of the index page, the tab with an empty category id. */
    public static String getIndexTitle() {
        // The title is resolved from resources on each call rather than stored, so it follows the
        // app's current string resources.
        return CommonLibApp.getInstance().getString(R.string.mcms_index_title);
    }
}
