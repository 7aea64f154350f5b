package com.ixdelin.mobile.module.cms.models;

import java.util.List;

/**
 * A page of article categories, and whether the module shows an index page before them.
 */
public class CmsTypeList {

    private List<CmsType> results;
    private boolean showIndex;

    public List<CmsType> getResults() {
        return results;
    }

    public boolean isShowIndex() {
        return showIndex;
    }

    @Override
    public String toString() {
        return "CmsTypeList{results=" + results + ", showIndex=" + showIndex + "}";
    }
}
