package com.ixdelin.mobile.module.business.models;

/**
 * A product the member has bought before.
 */
public class MyBought {
    private String title;
    private String lastChapterTitle;
    private String coverIcon;
    private int status;

    public String getTitle() {
        return title;
    }

    /** The title of the last chapter it holds. */
    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    /** Its order status: 5 hides the remark entry. */
    public int getStatus() {
        return status;
    }
}
