package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * An audio or video piece of a knowledge chapter.
 */
public class MediaContent implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
