/*
 * Read-only holder of one content article (id, title, summary, body, icon and type id), each
 * handed back unchanged by its getter.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * An article of the content module, from GET cms/client/{cmsId}.
 */
public class Cms {

    /**
     * None of these fields has a setter or constructor, so only deserialization fills them, and
     * any field the response leaves out stays null.
     */
    private String objectId;
    private String title;
    private String summary;
    private String content;
    private String icon;
    private String typeId;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getTypeId() {
        return typeId;
    }
}
