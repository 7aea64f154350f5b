package com.ixdelin.mobile.module.business.models;

/**
 * A service term of a product (its customService JSON): a title and what it promises.
 */
public class TermsInfo {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
