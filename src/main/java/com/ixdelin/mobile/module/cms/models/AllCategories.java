package com.ixdelin.mobile.module.cms.models;

import java.util.ArrayList;

/**
 * A signed-in member's categories in his order, the others offered to add, and the index switch.
 */
public class AllCategories {

    private ArrayList<CmsType> myCategories;
    private ArrayList<CmsType> recommendCategories;
    private boolean showIndex;

    public ArrayList<CmsType> getMyCategories() {
        return myCategories;
    }

    public ArrayList<CmsType> getRecommendCategories() {
        return recommendCategories;
    }

    public boolean isShowIndex() {
        return showIndex;
    }
}
