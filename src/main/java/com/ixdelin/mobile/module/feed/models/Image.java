package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;

/**
 * A picture of a feed post or comment: its address and size, and the size it is shown at.
 */
public class Image implements Serializable {

    public String url;
    public int width;
    public int height;
    public transient int scaleWidth;
    public transient int scaleHeight;

    public Image(String url) {
        this.url = url;
    }

    /** The image scaled to fill screenWidth, keeping its proportions (square when its size is unknown). */
    public static Image calculatePictureSize(int screenWidth, Image image) {
        image.scaleWidth = screenWidth;
        image.scaleHeight = image.width > 0 ? image.height * screenWidth / image.width : screenWidth;
        return image;
    }
}
